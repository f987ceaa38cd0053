/*
 * Writes the feed's last fetch time and its text into one private preferences file, each under its
 * own key. apply() saves in the background, so the setters return before the data reaches disk.
 */
package com.km.camera3d.crazaart.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores when the template feed was last fetched and its text.
 */
public class TemplatePrefs {

	private static final String PREFS = "template_prefs";

	/**
	 * Each call looks up the same named file, private to this app.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setLastUpdateTime(Context context, long time) {
		prefs(context).edit().putLong("last_update_time", time).apply();
	}

	public static void setCachedJson(Context context, String json) {
		prefs(context).edit().putString("cached_json", json).apply();
	}
}
