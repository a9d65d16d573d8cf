/*
 * Stand-in for the NetEase account service that sends SMS codes (a sign-in service, not rebuilt
 * here). It answers later on the main thread: code 0 with the seconds before another code may be
 * asked, unless a test's own call set the next answer.
 */
package com.netease.npsdk.usercenter.protocol;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.npsdk.helper.NPInfoListener;

public class VerifyCodeProtocol {
    private static final int RESEND_SECONDS = 60;
    private static final VerifyCodeProtocol sInstance = new VerifyCodeProtocol();
    private Integer nextCode;
    private String nextInfo;

    public static VerifyCodeProtocol instance() {
        return sInstance;
    }

    /** Test hook: the next request is answered with this code and text. */
    public void setNextAnswer(int code, String info) {
        nextCode = code;
        nextInfo = info;
    }

    public void getVerifyCode(Activity activity, int type, String number, final NPInfoListener listener) {
        Log.i("VerifyCodeProtocol", "getVerifyCode " + type + " " + number);
        final int code = nextCode == null ? 0 : nextCode;
        final String info = nextCode == null ? String.valueOf(RESEND_SECONDS) : nextInfo;
        nextCode = null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onCallBack(code, info));
    }
}
