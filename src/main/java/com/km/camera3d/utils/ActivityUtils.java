package com.km.camera3d.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class ActivityUtils {

    /**
     * Checks whether an activity is in a state that is safe to execute transactions and to change
     * the activity's UI.
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }
        // isDestroyed exists only from API 17, so on older devices the check relies on isFinishing
        // alone.
        final boolean destroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                activity.isDestroyed();
        return !destroyed && !activity.isFinishing();
    }

    /**
     * Only activities can be checked, so any other context, such as an application context, always
     * counts as alive.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            return isActivityAlive((Activity) context);
        }
        return true;
    }
}
