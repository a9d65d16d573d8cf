/*
 * Stand-in for the Boltrend share tool (a share service, not rebuilt here): Facebook is not here,
 * so the page goes to Android's share sheet. Only what NeteaseSdkWrapper calls.
 */
package com.boltrend.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.boltrend.tool.share.ShareContent;
import com.boltrend.tool.share.callback.BoltrendShareListener;

public class NeshShareTool {
    private final Activity activity;

    private NeshShareTool(Activity activity) {
        this.activity = activity;
    }

    public static NeshShareTool getInstance(Activity activity) {
        return new NeshShareTool(activity);
    }

    /** Hands the page's URL and title to the share sheet: one answer, success, or failure when no app takes it. */
    public void shareToPlatform(ShareContent content, int shareType, int platformType, final BoltrendShareListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.getTitle())
                .putExtra(Intent.EXTRA_TEXT, content.getUrl());
        final boolean taken = send.resolveActivity(activity.getPackageManager()) != null;
        if (taken) {
            activity.startActivity(Intent.createChooser(send, content.getTitle()));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (taken) {
                listener.onShareSuccess();
            } else {
                listener.onShareFail();
            }
        });
    }
}
