/*
 * Stand-in for NetEase's HTProtect (an app-protection service, not rebuilt here): logs what it is
 * given.
 */
package com.netease.htprotect;

import android.content.Context;
import android.util.Log;

public class HTProtect {
    private static final String TAG = "HTProtect";

    public static void init(Context context, String appId) {
        Log.i(TAG, "init " + appId);
    }

    public static void setRoleInfo(Context context, String roleId, String roleName, String accountId,
            String serverId, String serverName) {
        Log.i(TAG, "setRoleInfo " + roleId);
    }
}
