/*
 * Decodes the intent's image URI at no more than screen size, scales it down (never up) to fit the
 * frame held by TemplateManager, and centres it there. It is then added as the top, selected
 * layer, and the collage is marked modified and due for a redraw. The StickerViewEditCollage in
 * the layout shows the layer and lets it be moved. Done only finishes, so the layer stays in
 * TemplateManager's list; Back removes it first.
 */
package com.km.camera3d.crazaart.addimage;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.km.aicut.utils.BitmapLoader;
import com.km.camera3d.R;
import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.collageedit.view.StickerViewEditCollage;
import com.km.camera3d.crazaart.manager.TemplateManager;

/**
 * Puts the picked image (the intent's data) on the collage as a new top layer, fitted inside and
 * centred on the frame, where it can be moved. Done keeps it; Back takes it off again.
 */
public class EditCollageAddImageScreen extends AppCompatActivity {

    private StickerImage addedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_collage_add_image);
        StickerViewEditCollage stickerView = findViewById(R.id.sticker);
        RectF frame = TemplateManager.getInstance().getFrameRect();
        stickerView.setFrameRect(frame);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Bitmap bitmap = BitmapLoader.loadBitmap(this, getIntent().getData(), dm.widthPixels, dm.heightPixels);
        // With no picture or no frame, nothing is added and the screen closes at once; the view
        // has already been given the frame, even if it is null.
        if (bitmap == null || frame == null) {
            finish();
            return;
        }
        // A 2000x1000 bitmap in an 800x600 frame gives min(1, min(0.4, 0.6)) = 0.4, an 800x400
        // rect; a 400x300 bitmap keeps scale 1.
        float scale = Math.min(1f, Math.min(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight()));
        RectF rect = new RectF(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        // Moves the rect so its centre lands on the frame's centre: an 800x400 rect in a frame
        // centred at (400, 500) gets its top left at (0, 300).
        rect.offsetTo(frame.centerX() - rect.centerX(), frame.centerY() - rect.centerY());
        addedImage = new StickerImage(bitmap, getResources());
        addedImage.setImagePath(getIntent().getData().toString());
        addedImage.setKeepAspectRatio(true);
        addedImage.load(getResources(), rect);
        TemplateManager.getInstance().addItem(addedImage);
        TemplateManager.getInstance().setSelectedObject(addedImage);
        TemplateManager.getInstance().setModified(true);
        TemplateManager.getInstance().setNeedsRedraw(true);
    }

    public void onClickDone(View view) {
        finish();
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Undoes the add made in onCreate, and Done skips this path, so there the layer stays.
        TemplateManager.getInstance().getItems().remove(addedImage);
        super.onBackPressed();
    }
}
