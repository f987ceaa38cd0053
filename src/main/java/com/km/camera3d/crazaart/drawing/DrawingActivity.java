package com.km.camera3d.crazaart.drawing;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.km.camera3d.R;
import com.km.camera3d.crazaart.manager.TemplateManager;

import java.util.List;

/**
 * Draws a new drawing layer over the collage with the brush styles, colours and sizes, or, when
 * the intent's "mode" is true, draws on into the selected drawing. Done keeps the drawing as a
 * layer; back leaves the layers as they were.
 */
public class DrawingActivity extends AppCompatActivity {
    private static final int[] COLORS = {Color.RED, Color.BLACK, Color.WHITE, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA};
    private DrawingView drawingView;
    private DrawingItem drawingItem;
    private DrawingItem editedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing);
        Object selected = TemplateManager.getInstance().getSelectedObject();
        if (getIntent().getBooleanExtra("mode", false) && selected instanceof DrawingItem) {
            // The copy takes the new strokes, so back keeps the layer as it was.
            editedItem = (DrawingItem) selected;
            drawingItem = new DrawingItem(editedItem);
        } else {
            drawingItem = new DrawingItem();
        }
        drawingView = findViewById(R.id.drawing_view);
        drawingView.setItem(drawingItem, editedItem);

        // The styles are listed in BrushStyle's order, so the position is the style.
        ((Spinner) findViewById(R.id.spinner_brush_style)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                drawingView.setBrushStyle(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ((SeekBar) findViewById(R.id.seekbar_brush_size)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                drawingView.setBrushSize(progress + 1);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        LinearLayout colorList = findViewById(R.id.layout_colors);
        for (final int color : COLORS) {
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    drawingView.setBrushColor(color);
                }
            });
            colorList.addView(swatch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void onClickDone(View view) {
        if (!drawingItem.getStrokes().isEmpty()) {
            List<Object> items = TemplateManager.getInstance().getItems();
            int index = items.indexOf(editedItem);
            if (editedItem != null && index >= 0) {
                items.set(index, drawingItem);
            } else {
                items.add(drawingItem);
            }
            TemplateManager.getInstance().setSelectedObject(drawingItem);
            TemplateManager.getInstance().setModified(true);
            TemplateManager.getInstance().setNeedsRedraw(true);
        }
        finish();
    }

    public void onClickBack(View view) {
        finish();
    }
}
