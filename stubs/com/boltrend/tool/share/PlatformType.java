/*
 * Stand-in for the Boltrend share tool (a share service, not rebuilt here): Facebook is not here,
 * so the page goes to Android's share sheet. Only what NeteaseSdkWrapper calls.
 */
package com.boltrend.tool.share;

public class PlatformType {
    public static final int PLATFORM_TYPE_FACEBOOK = 1;
}
