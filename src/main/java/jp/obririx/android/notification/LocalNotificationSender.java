/*
 * Schedules and cancels delayed broadcasts to LocalNotificationReciever through AlarmManager,
 * carrying the notification id and message as extras. init must be called first, since fire and
 * cancel get the Activity through getInstance, which throws until then; both catch that exception
 * and only log it.
 */
package jp.obririx.android.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.obririx.Logger;

public class LocalNotificationSender {

    private static LocalNotificationSender instance = null;

    private Activity activity;

    /**
     * Converts seconds to milliseconds for the alarm trigger time.
     */
    private static final int SEC_TO_MILLI = 1000;

    public static void init(Activity activity) {
        instance = new LocalNotificationSender(activity);
    }

    /**
     * Throws rather than returning null, so callers land in their catch blocks when init was
     * skipped.
     */
    public static LocalNotificationSender getInstance() throws Exception {
        if (instance == null) {
            throw new Exception("LocalNotification is not initialized");
        }
        return instance;
    }

    /**
     * A delay of 90 gives a trigger at now plus 90000 ms; casting to long before multiplying keeps
     * large delays from overflowing int. Reusing an id with FLAG_UPDATE_CURRENT replaces the
     * earlier alarm and its message.
     */
    public static void fire(int id, int intervalSec, String message) {
        try {
            Activity activity = getInstance().getActivity();

            Intent intent = new Intent(activity.getApplicationContext(),
                    LocalNotificationReciever.class);
            intent.putExtra(PushDefine.INTENT_EXTRA_KEY_LOCAL_NOTIFICATION_ID, id);
            intent.putExtra(PushDefine.INTENT_EXTRA_KEY_LOCAL_NOTIFICATION_MESSAGE, message);
            AlarmManager am = (AlarmManager) activity.getSystemService( Context.ALARM_SERVICE );

            // From API 23 setExact fires at the given time; below that set is used, whose timing
            // the system may shift.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExact(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + intervalSec * (long) SEC_TO_MILLI,
                        PendingIntent.getBroadcast(
                                activity,
                                id,
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                am.set(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + intervalSec * (long) SEC_TO_MILLI,
                        PendingIntent.getBroadcast(
                                activity,
                                id,
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT));
            }
            Logger.d("GCM:",
                    "LocalNotificationSender: after " + intervalSec
                            + " sec " + "[id:" + id + "][message:" + message
                            + "]");
        } catch (Exception e) {
            Logger.d("GCM:error:", e.getMessage());
        }
    }

    public static void cancel(int id) {
        try {
            Activity activity = getInstance().getActivity();
            Intent intent = new Intent(activity.getApplicationContext(),
                    LocalNotificationReciever.class);
            intent.putExtra(PushDefine.INTENT_EXTRA_KEY_LOCAL_NOTIFICATION_ID, id);
            // The intent matches the one in fire by component and request code, extras aside, so
            // am.cancel removes that id's alarm.
            PendingIntent sender = PendingIntent.getBroadcast(activity, id, intent, 0);
            // AlarmManager取得
            AlarmManager am = (AlarmManager) activity
                    .getSystemService(Context.ALARM_SERVICE);
            // キャンセル
            am.cancel(sender);
            // Notification削除
            LocalNotificationManager.deleteNotification(activity, id);
        } catch (Exception e) {
            Logger.d("GCM:error:", e.getMessage());
        }
    }

    /**
     * Throwing here leaves init as the only way to create the instance.
     */
    private LocalNotificationSender() throws Exception {
        // ここに文字列が出れば、使われ方が間違っている
        throw new Exception("new LocalNotification() is never used.");
    }

    private LocalNotificationSender(Activity activity) {
        this.activity = activity;
    }

    private Activity getActivity() {
        return activity;
    }

}
