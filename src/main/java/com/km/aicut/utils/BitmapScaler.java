/*
 * Resizes a bitmap to a target size, either fitting it inside the target with its aspect kept or
 * filling the target exactly by cropping the middle.
 */
package com.km.aicut.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {

    /** FIT: the largest size inside the target that keeps the aspect. CROP: exactly the target, centre-cropped. */
    public enum ScaleMode { FIT, CROP }

    public static Bitmap scale(Bitmap src, int dstWidth, int dstHeight, ScaleMode mode) {
        return createScaledBitmap(src, dstWidth, dstHeight, mode);
    }

    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScaleMode mode) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        if (mode == ScaleMode.FIT) {
            // The smaller ratio limits both sides: 400x200 into 100x100 gives min(0.25, 0.5), so
            // the result is 100x50; each side stays at least 1 px.
            float ratio = Math.min((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
            int width = Math.max(1, Math.round(srcWidth * ratio));
            int height = Math.max(1, Math.round(srcHeight * ratio));
            return Bitmap.createScaledBitmap(src, width, height, true);
        }
        float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = (float) dstWidth / dstHeight;
        Rect srcRect;
        // A wider source loses its left and right parts: 400x200 into 100x100 keeps the 200x200
        // square from x 100 to x 300.
        if (srcAspect > dstAspect) {
            int width = Math.round(srcHeight * dstAspect);
            int left = (srcWidth - width) / 2;
            srcRect = new Rect(left, 0, left + width, srcHeight);
        } else {
            int height = Math.round(srcWidth / dstAspect);
            int top = (srcHeight - height) / 2;
            srcRect = new Rect(0, top, srcWidth, top + height);
        }
        Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        // The paint's filter flag smooths the resampling.
        new Canvas(result).drawBitmap(src, srcRect, new Rect(0, 0, dstWidth, dstHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
