/*
 * Callback that ColorPalette calls with the tapped swatch's color value.
 */
package com.km.camera3d.crazaart.addText;

public interface ColorSelectListener {
    public void onColorSelected(final int color);
}
