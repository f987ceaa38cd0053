package com.km.camera3d.threedmirrors.mirror;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Makes the reflected copy shown in a mirror half.
 */
public class MirrorBitmaps {

    // Always a new bitmap: the left-right flip keeps the matrix from being the identity. An angle
    // above 0 also turns the copy by that many degrees; -1 means no turn.
    public static Bitmap create(Resources res, Bitmap src, int angle, MirrorMode mode) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, mode == MirrorMode.UPSIDE_DOWN ? -1.0f : 1.0f);
        if (angle > 0) {
            matrix.postRotate(angle);
        }
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
