/*
 * Stand-in for the NetEase online SDK (sign-in and payment services, not rebuilt here): only what
 * NeteaseSdkWrapper and NeteaseStoreLib call.
 */
package com.netease.nusdk.helper;

public interface NEOnlineLoginListener {
    void onLoginSuccess(NEOnlineUser user, Object extra);

    void onLoginFailed(String code, Object extra);

    void onSwitchAccount(NEOnlineUser user, Object extra);

    void onLogout(Object extra);
}
