// Stand-in for Firebase Instance ID: hands out a generated token that the app keeps in its preferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId mInstance;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        if (mInstance == null)
            mInstance = new FirebaseInstanceId();
        return mInstance;
    }

    /**
     * Generates the token on first use; later calls return the kept one.
     */
    public String getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("com.google.android.gms.appid", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
