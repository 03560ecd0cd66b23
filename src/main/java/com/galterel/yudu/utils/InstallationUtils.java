/*
 * Returns a random UUID for this install, creating and saving it on the first call and returning
 * the saved one afterwards.
 */
package com.galterel.yudu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Per-install id, generated once and kept in the app preferences.
 */
public class InstallationUtils {

    /**
     * Synchronized so two first calls cannot each create a different id; apply() updates the
     * in-memory preferences at once, so the next call reads the new id.
     */
    public static synchronized String id(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("yudu_preference", Context.MODE_PRIVATE);
        String id = preferences.getString("installation_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("installation_id", id).apply();
        }
        return id;
    }
}
