package com.km.camera3d.effect;

import android.os.Environment;

import java.io.File;

public class EffectStorage {

    /**
     * Process-wide flags that start false; nothing in this class ever sets them.
     */
    public static boolean initialized = false;
    public static boolean cutEnabled = false;

    // Effect folder paths are computed here but not kept
    static {
        String dcimPath = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        String separator = File.separator;
        // Built with File.separator, giving the DCIM directory plus "/Effects" on Android.
        String effectPath = dcimPath + separator + "Effects";
        String cutPath = Environment.getExternalStorageDirectory() + separator + "samplestudio" + separator + "PhotoBlendCollage"
                + separator + "Cut";
    }

    public EffectStorage() {
    }
}
