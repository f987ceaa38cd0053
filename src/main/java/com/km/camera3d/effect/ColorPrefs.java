package com.km.camera3d.effect;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.km.camera3d.R;

/**
 * Stores one color in a private preferences file named after the app_name string.
 */
public class ColorPrefs {

    public static void setColor(final Context context, int color) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // commit() writes synchronously before returning.
        preferences.edit().putInt("setColor", color).commit();
    }

    public static int getColor(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Gives this fixed color until setColor has run once.
        return preferences.getInt("setColor", Color.parseColor("#8e574c"));
    }

}
