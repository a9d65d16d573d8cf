/*
 * Stand-in for the NetEase online SDK (sign-in and payment services, not rebuilt here): only what
 * NeteaseSdkWrapper and NeteaseStoreLib call.
 */
package com.netease.nusdk.helper;

public interface NEOnlineInitListener {
    void onResponse(String status, String data);
}
