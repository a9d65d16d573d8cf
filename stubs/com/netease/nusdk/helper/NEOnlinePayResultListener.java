/*
 * Stand-in for the NetEase online SDK (sign-in and payment services, not rebuilt here): only what
 * NeteaseSdkWrapper and NeteaseStoreLib call.
 */
package com.netease.nusdk.helper;

public interface NEOnlinePayResultListener {
    void onSuccess(String remain);

    void onFailed(String remain);

    void onOderNo(String orderNo);
}
