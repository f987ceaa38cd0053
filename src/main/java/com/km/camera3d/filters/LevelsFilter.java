/*
 * Maps each RGB channel linearly from the input range inputLow..inputHigh to the output range
 * outputLow..outputHigh, all given as fractions of 255. It does this through per-channel lookup
 * tables built once per call, and alpha is kept.
 */
package com.km.camera3d.filters;

import android.graphics.Rect;

import com.km.camera3d.crazaart.filter.PixelOps;
import com.km.camera3d.crazaart.filter.RectFilter;

public class LevelsFilter extends RectFilter {
	private float inputLow = 0;
	private float inputHigh = 1;
	private float outputLow = 0;
	private float outputHigh = 1;
	/**
	 * Built on each processPixels call and dropped afterwards. While it is null, mapPixel returns
	 * pixels unchanged.
	 */
	private int[][] lookupTable;

	public LevelsFilter() {
	}

	@Override
	protected int[] processPixels(int w, int h, int[] pixels,
			Rect rect) {
        HistogramStats histogramStats = new HistogramStats(pixels, w, h, 0, w);
		// pixelCount is w * h, so a zero-area region leaves the table null and every pixel passes
		// through unchanged.
		if (0 < histogramStats.getPixelCount()) {
			lookupTable = new int[3][256];
			float iL = inputLow * 255f;
			float iH = inputHigh * 255f;
			// Equal input bounds would divide by zero, so iH is raised by one level.
			if (iL == iH) {
				iH += 1;
			}
			for (int c = 0; c < 3; c++) {
				for (int l = 0; l < 256; l++) {
					float oL = outputLow;
					float oH = outputHigh;
					// Example with inputLow 0.2 and inputHigh 0.8, so iL is 51 and iH is 204:
					// level 128 gives 77 / 153 * 255 ≈ 128.3, cast to 128. Level 0 gives -85,
					// which goes to PixelOps.clamp255.
					int scaledValue = (int) ((oL + (oH - oL) * (l - iL) / (iH - iL)) * 255f);
					lookupTable[c][l] = PixelOps.clamp255(scaledValue);
				}
			}
		} else {
			lookupTable = null;
		}

		// pixels is read as tightly packed rows of width w. The array is changed in place and
		// returned.
		int k = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[k] = mapPixel(x, y, pixels[k]);
				k++;
			}
		}
		lookupTable = null;
		return pixels;
	}

    public int mapPixel(int x, int y, int rgb) {
        if (lookupTable != null) {
            int a = rgb & 0xff000000;
            int r = lookupTable[0][(rgb >> 16) & 0xff];
            int g = lookupTable[1][(rgb >>  8) & 0xff];
            int b = lookupTable[2][rgb & 0xff];
            return a | (r << 16) | (g << 8) | b;
        }
        return rgb;
    }
	public void setInputHigh(float inputHigh) {
		this.inputHigh = inputHigh;
	}
	public void setInputLow(float inputLow) {
		this.inputLow = inputLow;
	}
	
	@Override
	public String toString() {
		return "Colors/Levels...";
	}
	
}
