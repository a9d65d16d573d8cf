/*
 * Broadcast receiver that reads the notification id and message from the alarm intent and passes
 * them to LocalNotificationManager.fireNotification.
 */
package jp.obririx.android.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that LocalNotificationSender schedules and shows their notification.
 */
public class LocalNotificationReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra gives 0, and a missing message gives null.
        int id = intent.getIntExtra(PushDefine.INTENT_EXTRA_KEY_LOCAL_NOTIFICATION_ID, 0);
        String message = intent.getStringExtra(PushDefine.INTENT_EXTRA_KEY_LOCAL_NOTIFICATION_MESSAGE);
        LocalNotificationManager.fireNotification(context, id, message);
    }
}
