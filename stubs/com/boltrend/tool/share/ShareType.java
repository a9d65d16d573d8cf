/*
 * Stand-in for the Boltrend share tool (a share service, not rebuilt here): Facebook is not here,
 * so the page goes to Android's share sheet. Only what NeteaseSdkWrapper calls.
 */
package com.boltrend.tool.share;

public class ShareType {
    public static final int SHARE_TYPE_WEBPAGE = 1;
}
