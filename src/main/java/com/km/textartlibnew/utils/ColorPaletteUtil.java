package com.km.textartlibnew.utils;

import android.graphics.Color;

/**
 * Swatch rows derived from one colour.
 */
public class ColorPaletteUtil {

    private static final int SHADES = 4;

    /** Four shades darker than color, color itself, then four tints lighter, dark to light. */
    public static int[] getColorPalette(int color) {
        int[] palette = new int[2 * SHADES + 1];
        for (int i = 0; i < palette.length; i++) {
            int step = i - SHADES;
            int target = step < 0 ? Color.BLACK : Color.WHITE;
            palette[i] = blend(color, target, Math.abs(step) / (SHADES + 1f));
        }
        return palette;
    }

    private static int blend(int from, int to, float amount) {
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * amount),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * amount),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * amount));
    }
}
