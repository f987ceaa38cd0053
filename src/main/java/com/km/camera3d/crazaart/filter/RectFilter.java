/*
 * Template for filters that work on a packed pixel array: filterPixels fixes the bounds to the
 * whole image, calls the onBoundsChanged hook, then processPixels.
 */
package com.km.camera3d.crazaart.filter;

import android.graphics.Rect;

public abstract class RectFilter {

  protected Rect bounds;

  public int[] filterPixels(int[] pixels, int width, int height) {
    bounds = new Rect(0, 0, width, height);

    onBoundsChanged(bounds);
    processPixels(width, height, pixels, bounds);
    // The return value of processPixels is ignored, so changes count only when made in the passed
    // array.
    return pixels;
  }

  protected abstract int[] processPixels(int width, int height, int[] pixels, Rect rect);

  protected void onBoundsChanged(Rect bounds) {

  }

}
