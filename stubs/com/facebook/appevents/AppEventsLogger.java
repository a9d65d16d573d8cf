/*
 * Stand-in for Facebook's app-event logger (an ad and measurement service, not rebuilt here): logs
 * what it is given.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        Log.i(TAG, "newLogger");
        return new AppEventsLogger();
    }

    public static void setUserID(String userId) {
        Log.i(TAG, "setUserID " + userId);
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        Log.i(TAG, "logPurchase " + amount + " " + currency + " " + params);
    }
}
