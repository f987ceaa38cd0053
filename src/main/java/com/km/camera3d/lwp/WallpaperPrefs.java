/*
 * Static accessors for two values in a private preferences file named after the app_name string:
 * the interval in ms, defaulting to the interval field's value of 3000, and a reload flag
 * defaulting to false. Both setters use commit, so the write has finished when the call returns.
 */
package com.km.camera3d.lwp;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.camera3d.R;

public class WallpaperPrefs {

    /**
     * Serves only as the fallback for getInterval; setInterval writes the file and never changes
     * this field.
     */
    public static int interval;

    static {
        interval = 3000;
    }

    public static int getInterval(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("INTERVAL", interval);
    }

    public static boolean isReloadEnabled(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("Reload", false);
    }

    public static void setInterval(Context context, int interval) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putInt("INTERVAL", interval);
        editor.commit();
    }

    public static void setReloadEnabled(Context context, boolean reload) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean("Reload", reload);
        editor.commit();
    }
}
