/*
 * Derives a ten-step palette from one color, running from near-white through the original color to
 * half-darkened.
 */
package com.km.camera3d.utils;

import android.graphics.Color;

public class ColorShades {
	
	public static int[] createShades(int hexColor){
		int[] shades = new int[10];
		shades[0] = shadeColor(hexColor, .90);
		shades[1] = shadeColor(hexColor, .70);
		shades[2] = shadeColor(hexColor, .50);
		shades[3] = shadeColor(hexColor, .333);
		shades[4] = shadeColor(hexColor, .166);
		shades[5] = shadeColor(hexColor, .000);
		shades[6] = shadeColor(hexColor, -.125);
		shades[7] = shadeColor(hexColor, -.250);
		shades[8] = shadeColor(hexColor, -.375);
		shades[9] = shadeColor(hexColor, -.50);
		return shades;
	}

	private static int shadeColor(int color, double percent) {

		// Positive percents blend toward white (255), negative ones toward black (0); e.g. red 100
		// at .5 gives 100+round(77.5)=178, and at -.5 gives 50. Alpha is dropped, so results are
		// opaque.
		double t = percent < 0 ? 0 : 255;
		double p = percent < 0 ? percent * -1 : percent;	
	
		int R = Color.red(color);
		int G =Color.green(color);
		int B =Color.blue(color);

		return Color.rgb((int)(Math.round((t - R) * p) + R),(int)(Math.round((t - G) * p) + G),(int)(Math.round((t - B) * p) + B));
	}
}
