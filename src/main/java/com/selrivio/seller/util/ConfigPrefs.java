/*
 * Provides static reads and writes over one private SharedPreferences file named config. Each call
 * looks the file up again, so no Context is held. Writes use apply, which updates the in-memory
 * copy at once and saves to disk in the background, so a read right after a write sees the new
 * value.
 */
package com.selrivio.seller.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file.
 */
public class ConfigPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void clearAll(Context context) {
        // This removes every key in the file, not only those this class wrote.
        prefs(context).edit().clear().apply();
    }
}
