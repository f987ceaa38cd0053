/*
 * Static helpers on packed ARGB ints and bitmaps: channel extraction, clamping, linear mixing,
 * range mapping, and a convolution that computes every interior pixel from a kernel over its
 * neighborhood.
 */
package com.km.camera3d.crazaart.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PixelOps {

  /**
   * Copies all pixels row by row into a new array of width times height entries, with the row
   * stride equal to the width.
   */
  public static int[] getPixelArray(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] dest = new int[width * height];
    bitmap.getPixels(dest, 0, width, 0, 0, width, height);
    return dest;
  }

  /**
   * Plain mean of the three color channels, ignoring alpha and rounding down: red 30, green 60,
   * blue 90 give 60.
   */
  public static int averageGray(int rgb) {
    return ((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) / 3;
  }

  public static int clamp255(int value) {
    return clamp(value, 0, 255);
  }

  public static int clamp(int value, int min, int max) {
    return Math.min(max, Math.max(min, value));
  }

  public static float distance(int a, int b) {
    // Square root of the square, so the result is the absolute difference: distance(255, 0) is
    // 255.
    return (float)Math.sqrt(Math.pow(b - a, 2));
  }

  /**
   * Alpha 0 gives a and 1 gives b; the cast truncates toward zero, so lerp(0.5f, 200, 101) is 150.
   */
  public static int lerp(float alpha, int a, int b) {
    return (int)(a + alpha * (b - a));
  }

  /**
   * Mixes the two colors channel by channel, alpha included, and repacks them into one ARGB int.
   */
  public static int blendColors(float alpha, int a, int b) {
    int mixedAlpha = lerp(alpha, a >> 24 & 0xFF, b >> 24 & 0xFF);
    int mixedRed = lerp(alpha, a >> 16 & 0xFF, b >> 16 & 0xFF);
    int mixedGreen = lerp(alpha, a >> 8 & 0xFF, b >> 8 & 0xFF);
    int mixedBlue = lerp(alpha, a & 0xFF, b & 0xFF);
    return mixedAlpha << 24 | mixedRed << 16 | mixedGreen << 8 | mixedBlue;
  }

  // Maps value from [srcMin, srcMax] (clamped) onto [destMin, destMax]
  public static float mapRange(int value, int destMin, int destMax, int srcMin, int srcMax) {
    float srcRange = distance(srcMin, srcMax);
    float destRange = distance(destMin, destMax);
    // Example: value 300 with source 0 to 255 and destination 0 to 100 is clamped to 255 and maps
    // to 100.
    return destMin + (clamp(value, srcMin, srcMax) - srcMin) * (destRange / srcRange);
  }

  /**
   * Pixel (x, y) gets the weighted sum of pixel (x - 1 + i, y - 1 + j) times matrix[i][j], so the
   * first kernel index runs along x. Each channel is clamped to 0..255. Border pixels are never
   * written and stay transparent black.
   */
  public static Bitmap convolve(Bitmap bitmap, float[][] matrix) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    int matrix_x = matrix.length;
    int matrix_y = matrix[0].length;
    int X = width - 2;
    int Y = height - 2;

    int[] pixels = new int[width * height];
    int[] dest_pixels = new int[width * height];

    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    Bitmap bmpResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    for (int x = 1; x <= X; x++) {
      for (int y = 1; y <= Y; y++) {
        int[][] pic = new int[matrix_x][matrix_y];

        for (int i = 0; i < matrix_x; i++) {
          for (int j = 0; j < matrix_y; j++) {
            pic[i][j] = pixels[x - 1 + i + (y - 1 + j) * width];
          }
        }

        int alpha = 0;
        int red = 0;
        int blue = 0;
        int green = 0;

        for (int i = 0; i < matrix_x; i++) {
          for (int j = 0; j < matrix_y; j++) {
            // Each compound assignment casts the float product back to int, truncating at every
            // step rather than once at the end.
            alpha += Color.alpha(pic[i][j]) * matrix[i][j];
            red += Color.red(pic[i][j]) * matrix[i][j];
            green += Color.green(pic[i][j]) * matrix[i][j];
            blue += Color.blue(pic[i][j]) * matrix[i][j];
          }
        }

        if (alpha < 0) {
          alpha = 0;
        } else if (alpha > 0xff) {
          alpha = 255;
        }

        if (red < 0) {
          red = 0;
        } else if (red > 0xff) {
          red = 255;
        }

        if (green < 0) {
          green = 0;
        } else if (green > 0xff) {
          green = 255;
        }

        if (blue < 0) {
          blue = 0;
        } else if (blue > 0xff) {
          blue = 255;
        }

        dest_pixels[x + y * width] = Color.argb(alpha, red, green, blue);
      }
    }
    bmpResult.setPixels(dest_pixels, 0, width, 0, 0, width, height);
    return bmpResult;
  }

}
