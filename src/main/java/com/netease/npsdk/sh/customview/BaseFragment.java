/*
 * Base dialog fragment for the SDK screens. It drops the title bar, filters repeated clicks before
 * passing them on, and can be shown or closed after the host has saved its state.
 */
package com.netease.npsdk.sh.customview;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

/**
 * The SDK's dialog screens. A click reaches onNoDoubleClick unless it comes within 500 ms of the
 * last one that did.
 */
public class BaseFragment extends DialogFragment implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts at -500, so the first click always passes. After a click at 1000 ms, one at 1300 is
     * dropped and one at 1500 passes, because a dropped click leaves this time unchanged.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(view);
        }
    }

    public void onNoDoubleClick(View view) {
    }

    public void close() {
        dismissAllowingStateLoss();
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /**
     * A screen that offers quick login overrides this.
     */
    public void onQuickLogin() {
    }
}
