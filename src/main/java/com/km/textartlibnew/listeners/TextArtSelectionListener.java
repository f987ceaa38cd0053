package com.km.textartlibnew.listeners;

/**
 * Told when a colour swatch or a font item of the text-art panels is tapped.
 */
public interface TextArtSelectionListener {
    void onColorSelected(int color);

    /** fontPath is the font's path under the assets folder. */
    void onFontSelected(String fontPath);
}
