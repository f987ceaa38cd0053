/*
 * Makes one button per top-level folder under assets/stickers and shows the chosen folder's files
 * in a grid, each loaded by Glide from an android_asset URI. chosenPaths keeps the marks across
 * category switches, and each change calls notifyDataSetChanged so getView repaints the
 * highlights. Done returns the marks only when there are some; otherwise it finishes with no
 * result, as Back does.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.km.camera3d.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's sticker picker: the stickers bundled in assets/stickers/&lt;category&gt;/, one category
 * at a time. Taps mark and unmark stickers; Done returns the marked ones' paths as
 * "StickerpathList".
 */
public class StickerCategoryActivity extends AppCompatActivity {
    private static final String STICKER_FOLDER = "stickers";
    /**
     * An ArrayList because putStringArrayListExtra takes one; it keeps its marks when the category
     * changes.
     */
    private final ArrayList<String> chosenPaths = new ArrayList<>();
    /**
     * URIs of the category in the grid, refilled by showCategory and read by the adapter and the
     * click listener.
     */
    private final List<String> shownPaths = new ArrayList<>();
    private GridView stickerGrid;
    private BaseAdapter stickerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_category);
        stickerGrid = findViewById(R.id.grid_stickers);
        stickerAdapter = new BaseAdapter() {
            public int getCount() {
                return shownPaths.size();
            }

            public Object getItem(int position) {
                return shownPaths.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell the grid passes in; this adapter only ever makes
                // ImageViews.
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(StickerCategoryActivity.this);
                // Square cells a quarter of the screen wide, e.g. 270 pixels on a 1080-pixel-wide
                // screen.
                int size = getResources().getDisplayMetrics().widthPixels / 4;
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setPadding(8, 8, 8, 8);
                // A marked sticker stands on a light ground.
                imageView.setBackgroundColor(chosenPaths.contains(shownPaths.get(position)) ? Color.LTGRAY : Color.TRANSPARENT);
                Glide.with(StickerCategoryActivity.this).load(shownPaths.get(position)).into(imageView);
                return imageView;
            }
        };
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = shownPaths.get(position);
                // remove returns false when the path was not marked, so one tap adds an unmarked
                // sticker and the next tap removes it.
                if (!chosenPaths.remove(path)) {
                    chosenPaths.add(path);
                }
                stickerAdapter.notifyDataSetChanged();
            }
        });
        LinearLayout categoryList = findViewById(R.id.layout_categories);
        // A listing may also name the files inside the folders ("hearts/heart_red.png").
        List<String> categories = new ArrayList<>();
        // Each entry's category is its part before the first slash; a repeated category is kept
        // once, in listing order.
        for (String name : list(STICKER_FOLDER)) {
            String category = name.split("/")[0];
            if (!categories.contains(category)) {
                categories.add(category);
            }
        }
        for (final String category : categories) {
            Button button = new Button(this);
            button.setText(category);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showCategory(category);
                }
            });
            categoryList.addView(button);
        }
        if (!categories.isEmpty()) {
            showCategory(categories.get(0));
        }
    }

    private String[] list(String folder) {
        try {
            // A folder that cannot be listed yields an empty array, so callers loop over nothing.
            return getAssets().list(folder);
        } catch (IOException e) {
            return new String[0];
        }
    }

    private void showCategory(String category) {
        // Clearing first makes the grid show only the new category, while the marks stay in
        // chosenPaths.
        shownPaths.clear();
        for (String file : list(STICKER_FOLDER + "/" + category)) {
            shownPaths.add("file:///android_asset/" + STICKER_FOLDER + "/" + category + "/" + file);
        }
        stickerAdapter.notifyDataSetChanged();
    }

    public void onClickDone(View view) {
        if (!chosenPaths.isEmpty()) {
            // With nothing marked no result is set, so the caller receives RESULT_CANCELED.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", chosenPaths));
        }
        finish();
    }

    public void onClickBack(View view) {
        finish();
    }
}
