/*
 * Reads the saved login type and account from the SDK's private preferences file, fetched anew
 * through the application context on every call; a missing entry gives 0 or an empty string.
 */
package com.netease.npsdk.usercenter.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.npsdk.utils.AndroidUtils;
import com.netease.npsdk.utils.IUtils;

/**
 * The last account and its login type, as kept in the SDK's preferences.
 */
public class UserInfo {
    private static SharedPreferences preferences() {
        return AndroidUtils.getApplicationContext().getSharedPreferences(IUtils.PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getLoginType() {
        return preferences().getInt("login_type", 0);
    }

    public static String getAccount() {
        return preferences().getString("account", "");
    }
}
