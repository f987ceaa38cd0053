package com.km.aicut.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/**
 * Decodes an image Uri (content or file) subsampled to about a given size, keeping its aspect.
 * Returns null for a null or unreadable Uri.
 */
public class BitmapLoader {

    private final Context context;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    public Bitmap loadScaledBitmap(String path, int maxWidth, int maxHeight) {
        return loadBitmap(context, Uri.fromFile(new File(path)), maxWidth, maxHeight);
    }

    public static Bitmap load(Context context, Uri uri, int maxWidth, int maxHeight) {
        return loadBitmap(context, uri, maxWidth, maxHeight);
    }

    public static Bitmap loadBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
        if (uri == null) return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            // The largest power-of-two step that keeps both sides at or above the requested size.
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decode(context, uri, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
