package com.epicgames.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.obririx.android.neteasesdk.activityhelper.ActivityHelper;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void startWiresThePlugInClasses() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertSame(activity, GameActivity.Get());
        assertSame(activity, ActivityHelper.getInstance().getActivity());
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("default_channel"));
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                activity.getWindow().getDecorView().getSystemUiVisibility());
    }
}
