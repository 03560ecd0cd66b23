// Stand-in for Firebase Analytics: one instance per app that records nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics mInstance;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (mInstance == null)
            mInstance = new FirebaseAnalytics();
        return mInstance;
    }
}
