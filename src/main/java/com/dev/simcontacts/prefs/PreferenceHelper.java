/*
 * Static wrappers over the default SharedPreferences of the given Context. Reads return the
 * caller's default when the key is absent. Writes use apply, so the new value is readable at once
 * while the disk write happens in the background.
 */
package com.dev.simcontacts.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public class PreferenceHelper {

	public static int getInt(Context context, String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		// apply reports no failure, so a write that never reaches disk goes unnoticed.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}

	public static void putString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	/**
	 * The app sells nothing that removes ads, so ads always show.
	 */
	public static boolean shouldShowAds(Context context) {
		return true;
	}
}
