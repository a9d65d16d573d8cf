/*
 * Callback through which an SDK request reports its result code and text.
 */
package com.netease.npsdk.helper;

/**
 * Answer of an SDK request: code 0 on success, info its text.
 */
public interface NPInfoListener {
    void onCallBack(int code, String info);
}
