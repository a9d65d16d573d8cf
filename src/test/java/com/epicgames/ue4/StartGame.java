/*
 * Single Robolectric run that starts GameActivity through its lifecycle and prints what came up.
 * It shows the class Get() returns, the notification channel named by the app's
 * default_notification_channel_id string, the decor view flags, one meta-data value and the
 * version code.
 */
package com.epicgames.ue4;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.obririx.AndroidUtil;

/**
 * Starts the game's Java side as the engine does, with Robolectric as the Android host, and prints
 * what came up. Run it with: mvn -B test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Null if no channel has that id, in which case the print below throws.
        NotificationChannel channel = activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(activity.getString(com.boltrend.powertc.R.string.default_notification_channel_id));
        System.out.println("Started:              " + GameActivity.Get().getClass().getName());
        System.out.println("Notification channel: " + channel.getId() + " \"" + channel.getName() + "\"");
        // Printed in hex: immersive-sticky (0x1000) with hide-navigation (0x2) shows as 0x1002.
        System.out.println("System-UI flags:      0x" + Integer.toHexString(activity.getWindow().getDecorView().getSystemUiVisibility()));
        System.out.println("Sub-channel id:       " + AndroidUtil.getMetaData(activity, "com.sub.channelid"));
        System.out.println("App version code:     " + AndroidUtil.getAppVersionCode(activity));
    }
}
