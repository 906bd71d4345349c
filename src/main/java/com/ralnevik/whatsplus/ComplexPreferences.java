/*
 * Stores arbitrary objects in a named private SharedPreferences file by turning them into JSON
 * with one shared Gson, and reads them back by key and class.
 */
package com.ralnevik.whatsplus;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects as JSON strings in a SharedPreferences file.
 */
public class ComplexPreferences {
    private static final Gson GSON = new Gson();
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public ComplexPreferences(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Only stages the JSON on the shared editor; nothing reaches the file until commit is called.
     */
    public void putObject(String key, Object object) {
        editor.putString(key, GSON.toJson(object));
    }

    public void commit() {
        editor.commit();
    }

    /**
     * Returns null when the key was never stored; otherwise Gson rebuilds an object of the given
     * class from the saved JSON.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }
}
