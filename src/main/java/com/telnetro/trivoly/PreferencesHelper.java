/*
 * Stores objects as Gson JSON text in the default shared preferences, one key per object, and
 * reads them back as a given class; a missing key reads as null.
 */
package com.telnetro.trivoly;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

public class PreferencesHelper {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private PreferencesHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    // The shared preferences behind it are already one instance per process.
    public static PreferencesHelper getInstance(Context context) {
        return new PreferencesHelper(context);
    }

    public void put(String key, Object value) {
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    public <T> T get(String key, Class<T> type) {
        return gson.fromJson(preferences.getString(key, null), type);
    }
}
