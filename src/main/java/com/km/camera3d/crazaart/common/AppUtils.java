package com.km.camera3d.crazaart.common;

import android.os.Environment;

import java.io.File;

public class AppUtils {

    /** The public pictures folder where unlocked creations are copied; created when missing. */
    public static File getSaveDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "3DCamera");
        dir.mkdirs();
        return dir;
    }
}
