/*
 * Builds the items of three text-art panel rows in code: font names, round colour swatches and
 * style presets with pictures. Each populate method first empties the given LinearLayout, then
 * adds one view per entry. Each view's click listener captures that entry's own value (font path,
 * colour or list position) in a final local and hands it to the listener. Sizes are given in dp
 * and turned into pixels by dp(), and fonts come through FontLoader, which keeps each typeface
 * after its first load.
 */
package com.km.textartlibnew.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.textartlibnew.listeners.TextArtSelectionListener;
import com.km.textartlibnew.listeners.TextStyleListener;

/**
 * Fills a row of the text-art panels with tappable items, replacing what the row held.
 */
public class ItemPopulator {

    /** One item per font, its name written in that font; a tap hands on the font's asset path. */
    public static void populateFonts(Context context, LinearLayout layout, final TextArtSelectionListener listener,
                                     String[] names, final String[] paths) {
        // Emptying the row first makes a second call replace the items instead of adding to them.
        layout.removeAllViews();
        // The loop follows names, so paths must be at least as long; an extra path is ignored and
        // a missing one throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < names.length; i++) {
            // A final copy, so each item's listener keeps its own path rather than reading the
            // loop index later.
            final String path = paths[i];
            TextView item = new TextView(context);
            item.setText(names[i]);
            // FontLoader falls back to the default typeface when the asset cannot be read, so the
            // name still shows, and a tap still hands on that same path.
            item.setTypeface(FontLoader.loadTypeface(context, path));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            // For example, 12dp at density 2 gives 24px on every side.
            int pad = dp(context, 12);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so it must be non-null by the
                    // time a tap arrives.
                    listener.onFontSelected(path);
                }
            });
            layout.addView(item);
        }
    }

    /** One round swatch per colour; a tap hands on the colour. */
    public static void populateColors(Context context, LinearLayout layout, final TextArtSelectionListener listener,
                                      int[] colors) {
        layout.removeAllViews();
        // Computed once for the whole row; 36dp at density 3 is 108px for each swatch.
        int size = dp(context, 36);
        for (final int color : colors) {
            View swatch = new View(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            circle.setStroke(dp(context, 1), Color.WHITE);
            swatch.setBackground(circle);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onColorSelected(color);
                }
            });
            // Equal width and height make the oval a circle; the 4dp margin on each side puts 8dp
            // between neighbouring swatches.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(dp(context, 4), dp(context, 4), dp(context, 4), dp(context, 4));
            layout.addView(swatch, params);
        }
    }

    /** One picture with its name under it per preset; a tap hands on the preset's position. */
    public static void populateTextStyles(Context context, LinearLayout layout, final TextStyleListener listener,
                                          int[] imageResIds, String[] names) {
        layout.removeAllViews();
        // The loop follows imageResIds, so names must hold at least as many entries.
        for (int i = 0; i < imageResIds.length; i++) {
            // Captured per item so that a tap reports this item's 0-based index into imageResIds
            // and names.
            final int position = i;
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = dp(context, 6);
            item.setPadding(pad, pad, pad, pad);
            ImageView image = new ImageView(context);
            image.setImageResource(imageResIds[i]);
            // Every picture is a fixed 56dp square, whatever the drawable's own size.
            item.addView(image, new LinearLayout.LayoutParams(dp(context, 56), dp(context, 56)));
            TextView name = new TextView(context);
            name.setText(names[i]);
            name.setTextColor(Color.WHITE);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            // Keeps a long name on one line so that it cannot wrap and make its item taller than
            // the rest.
            name.setSingleLine();
            item.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTextStyleSelected(position);
                }
            });
            layout.addView(item);
        }
    }

    /**
     * Rounds dp times the screen density: 6dp at density 1.5 is 9px, and 1dp at density 0.75
     * rounds up to 1px.
     */
    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
