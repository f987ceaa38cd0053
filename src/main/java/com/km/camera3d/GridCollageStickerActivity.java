/*
 * Builds a collage screen from the picked images in the intent's ClipData: rows of equal height,
 * each holding up to ceil(sqrt(n)) equal-width ZoomableImageView cells. One touch listener, shared
 * by all cells, pans the touched image. onSave renders the whole grid into one bitmap, saves it
 * with SaveImageTask and opens ShareActivity on the result.
 */
package com.km.camera3d;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.km.aicut.utils.BitmapLoader;
import com.km.camera3d.utils.SaveImageTask;

/**
 * "Moving grids": lays the images picked in CreateNewFeaturesScreen (the intent's ClipData) out as
 * a grid collage, rows of up to ceil(sqrt(n)) cells. Dragging a cell moves its image within the
 * cell; save writes the collage through SaveImageTask and opens it in ShareActivity.
 */
public class GridCollageStickerActivity extends AppCompatActivity {
    private LinearLayout gridLayout;
    /**
     * The last touch position, shared by every cell; it is set on each event, so a move pans by
     * the distance since the previous event.
     */
    private float lastX, lastY;

    private final View.OnTouchListener dragListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                ((ZoomableImageView) v).panBy(event.getX() - lastX, event.getY() - lastY, 0);
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_collage);
        gridLayout = findViewById(R.id.grid_layout);
        ClipData clipData = getIntent().getClipData();
        int count = clipData == null ? 0 : clipData.getItemCount();
        // Five images give 3 columns: new rows start at 0 and at 3, so there is a row of 3 cells
        // and then a row of 2 wider cells. With no images the loop never runs.
        int columns = (int) Math.ceil(Math.sqrt(count));
        int margin = (int) (2 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(this);
                gridLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            }
            ZoomableImageView cell = new ZoomableImageView(this);
            // Each image is decoded subsampled to about 512 px a side; an unreadable Uri gives
            // null and leaves the cell empty.
            cell.setImageBitmap(BitmapLoader.loadBitmap(this, clipData.getItemAt(i).getUri(), 512, 512));
            cell.setOnTouchListener(dragListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(margin, margin, margin, margin);
            row.addView(cell, params);
        }
    }

    public void onSave(View view) {
        // Takes the grid's current laid-out size, so the layout must already have been measured.
        Bitmap collage = Bitmap.createBitmap(gridLayout.getWidth(), gridLayout.getHeight(), Bitmap.Config.ARGB_8888);
        gridLayout.draw(new Canvas(collage));
        new SaveImageTask(this, collage, false, new SaveImageTask.SaveImageListener() {
            @Override
            public void onSaved(Uri uri, String path) {
                Intent intent = new Intent(GridCollageStickerActivity.this, ShareActivity.class);
                // ShareActivity reads the path from the url extra first and falls back to the data
                // Uri's path.
                intent.setData(uri);
                intent.putExtra("url", path);
                startActivity(intent);
            }
        }, false, findViewById(R.id.layout_progress)).execute();
    }
}
