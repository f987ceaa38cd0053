package com.km.camera3d.filters;

import com.km.camera3d.crazaart.filter.PixelOps;

/**
 * Maps the red, green and blue levels of each pixel through one transfer function on 0..1; alpha
 * is kept. The function is sampled into a 256-entry table, built again after a subclass clears
 * initialized.
 */
public abstract class ComponentTransferFilter extends PixelFilter {

    protected boolean initialized = false;
    private int[] table;

    protected abstract float transferFunction(float v);

    @Override
    public int filterPixel(int x, int y, int rgb) {
        if (!initialized) {
            table = new int[256];
            for (int i = 0; i < 256; i++) {
                table[i] = PixelOps.clamp255(Math.round(transferFunction(i / 255f) * 255f));
            }
            initialized = true;
        }
        return rgb & 0xff000000 | table[(rgb >> 16) & 0xff] << 16 | table[(rgb >> 8) & 0xff] << 8 | table[rgb & 0xff];
    }
}
