/*
 * Stand-in for AppsFlyer (a measurement service, not rebuilt here): logs what it is given.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        // The listener is never called here, while AppsFlyer reports conversion data to it.
        Log.i(TAG, "init " + devKey);
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start");
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        Log.i(TAG, "logEvent " + name + " " + new TreeMap<>(values));
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }
}
