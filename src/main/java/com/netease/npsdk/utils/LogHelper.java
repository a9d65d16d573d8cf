/*
 * Passes trace messages to AndroidUtils.log, which writes them at debug level.
 */
package com.netease.npsdk.utils;

/**
 * The SDK's trace log.
 */
public class LogHelper {
    public static void log(String msg) {
        AndroidUtils.log(msg);
    }
}
