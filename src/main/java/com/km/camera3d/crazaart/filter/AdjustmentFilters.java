package com.km.camera3d.crazaart.filter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour adjustments of an image layer as one colour matrix.
 */
public class AdjustmentFilters {

    /**
     * Brightness -100..100 (added to each channel), contrast -100..100 (a slope of 1 + c/100
     * about mid grey) and saturation -100..100 (-100 is grey, 100 doubles it). All zero is the
     * identity.
     */
    public static class AdjustParams {
        private int brightness;
        private int contrast;
        private int saturation;

        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

        public void setContrast(int contrast) {
            this.contrast = contrast;
        }

        public void setSaturation(int saturation) {
            this.saturation = saturation;
        }

        public ColorMatrixColorFilter build() {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1f + saturation / 100f);
            float slope = 1f + contrast / 100f;
            float offset = 127.5f * (1f - slope) + brightness;
            matrix.postConcat(new ColorMatrix(new float[]{
                    slope, 0, 0, 0, offset,
                    0, slope, 0, 0, offset,
                    0, 0, slope, 0, offset,
                    0, 0, 0, 1, 0}));
            return new ColorMatrixColorFilter(matrix);
        }
    }
}
