package com.telnetro.trivoly.devices;

import android.content.SharedPreferences;

import com.f2prateek.rx.preferences.Preference;
import com.google.gson.Gson;

/**
 * Lets a typed preference store any object as a JSON string. set serializes it with Gson, and get
 * parses the string back into the given class, giving null when the key is absent.
 */
class GsonPreference<T> implements Preference.Adapter<T>{

    final Gson gson;
    private Class<T> type;

    public GsonPreference(Gson gson, Class<T> type){
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T get(String key, SharedPreferences preferences) {
        return gson.fromJson(preferences.getString(key, null), type);
    }

    @Override
    public void set(String key, T t, SharedPreferences.Editor editor) {
        editor.putString(key, gson.toJson(t));
    }
}
