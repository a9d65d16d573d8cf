/*
 * Stand-in for Firebase Analytics (an analytics service, not rebuilt here): logs what it is given.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static FirebaseAnalytics getInstance(Context context) {
        Log.i(TAG, "getInstance");
        // A new object comes back on each call here, while Firebase returns one shared instance.
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }
}
