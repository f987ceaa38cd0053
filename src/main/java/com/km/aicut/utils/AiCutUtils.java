package com.km.aicut.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The AI cut's saved settings: the used count, the background choice that the empty-result
 * message names, and whether pickers skip the Google Photos app.
 */
public class AiCutUtils {

    private static final String PREFS = "aicut";
    private static final String KEY_COUNT = "count";
    private static final String KEY_BACKGROUND = "background_index";
    private static final String KEY_SKIP_PHOTOS = "skip_google_photos";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The used count when no count has been stored yet. */
    public static int getDefaultCount(Context context) {
        return 0;
    }

    public static void saveCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_COUNT, count).apply();
    }

    /** Index into R.array.background_options. */
    public static int getBackgroundIndex(Context context) {
        return prefs(context).getInt(KEY_BACKGROUND, 0);
    }

    /** True when image pickers must not target the Google Photos app. */
    public static boolean skipGooglePhotos(Context context) {
        return prefs(context).getBoolean(KEY_SKIP_PHOTOS, false);
    }

    public static boolean skipPhotosApp(Context context) {
        return skipGooglePhotos(context);
    }

    public static boolean shouldUseSystemPicker(Context context) {
        return skipGooglePhotos(context);
    }

    public static boolean isPickerRestricted(Context context) {
        return skipGooglePhotos(context);
    }
}
