/*
 * Checks whether a package is installed and returns the public Pictures folder, creating it when
 * missing.
 */
package com.km.camera3d.crazaart.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class PackageUtils {

    /**
     * Any package the manager cannot find gives false; finding its info is enough for true.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The public Pictures folder, where the camera's picture goes below Android Q. */
    public static File getPicturesDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs also creates any missing parent folders.
        dir.mkdirs();
        return dir;
    }
}
