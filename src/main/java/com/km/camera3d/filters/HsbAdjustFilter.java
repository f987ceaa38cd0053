package com.km.camera3d.filters;

import android.graphics.Color;

/**
 * Adjust the hue, saturation and brightness values of each pixel in the input.
 */
public class HsbAdjustFilter extends PixelFilter {

    private float hueShift;
    private float saturationShift;
    private float brightnessShift;

	/**
	 * This scratch array is shared, so one instance must not filter on two threads at once.
	 */
	private float[] hsv = new float[3];

    public HsbAdjustFilter() {
        this(0,0,0);
    }

	@Override
	public int filterPixel(int x, int y, int rgb) {
        // Alpha is kept apart and put back unchanged; only the RGB bits go through HSV.
        int a = rgb & 0xff000000;
        Color.RGBToHSV((rgb>>16)&0xff, (rgb>>8)&0xff, rgb&0xff, hsv);
		// Hues are in degrees, wrapped into 0..360, e.g. 10 - 30 gives 340.
		hsv[0] += hueShift;
		hsv[0] = (hsv[0] % 360 + 360) % 360;
		hsv[1] += saturationShift;
		// Saturation and value are clamped to 0..1, e.g. 0.8 + 0.5 gives 1.
		if (hsv[1] < 0) hsv[1] = 0;
		else if (hsv[1] > 1) hsv[1] = 1;
		hsv[2] += brightnessShift;
		if (hsv[2] < 0) hsv[2] = 0;
		else if (hsv[2] > 1) hsv[2] = 1;
		rgb = a | Color.HSVToColor(hsv)&0xffffff;
		return rgb;
	}

    /** Sets the brightness adjustment. */
    public void setBrightnessShift(float brightnessShift) {
        this.brightnessShift = brightnessShift;
    }

    /**
     * Set the saturation adjustment.
     *
     * @param saturationShift  saturation adjustment
     */
    public void setSaturationShift(float saturationShift) {
        this.saturationShift = saturationShift;
    }

    /**
     * Construct an hue/saturation/brightness adjust filter.
     *
     * @param hueShift          hue adjustment
     * @param saturationShift   saturation adjustment
     * @param brightnessShift   brightness adjustment
     */
    public HsbAdjustFilter(float hueShift, float saturationShift, float brightnessShift) {
        this.hueShift = hueShift;
        this.saturationShift = saturationShift;
        this.brightnessShift = brightnessShift;
    }

	@Override
	public String toString() {
		return "Colors/Adjust HSB...";
	}

}
