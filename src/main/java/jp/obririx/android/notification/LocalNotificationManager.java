/*
 * Shows, schedules and clears local notifications for the game, handing the timed part to
 * LocalNotificationSender and posting the notification itself in fireNotification. onCreate must
 * run first: it stores the Activity in the static instance, initializes the sender, clears old
 * notifications and, on Android 8.0 and later, registers the default channel. clearAllNotification
 * and checkPlayServices read instance.activity, so before onCreate they throw a
 * NullPointerException. One integer id ties everything together, serving as the alarm and
 * PendingIntent request code, the intent extra and the notification id, which is why cancelling by
 * that id reaches both the pending alarm and the shown notification.
 */
package jp.obririx.android.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.boltrend.powertc.R;
import com.epicgames.ue4.GameActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import jp.obririx.Logger;

/**
 * クライアント アプリケーションからの要求を受け、プッシュ通知を制御するクラス。
 *
 */
public class LocalNotificationManager {

    /**
     * Assigned only in onCreate; every later static call that needs an Activity reads it from
     * here.
     */
    private static LocalNotificationManager instance;

    private Activity activity;

    /**
     * Compile-time false, so log() writes nothing while this stays as is.
     */
    private static final boolean SHOW_LOG = false;

    public static void StartNotification() {
    }

    public static void SubscribeToTopic(String topicName, boolean isCancel) {
    }

    /**
     * Second is the delay in seconds before the notification appears; any exception is swallowed,
     * so the caller gets no failure signal.
     */
    public static void CallNotificationFire(int id, int Second, String message) {
        try {
            LocalNotificationSender.fire(id, Second, message);
        } catch (Exception e) {
        }
    }

    /**
     * Removes both the scheduled alarm and an already shown notification carrying this id.
     */
    public static void CallNotificationCancel(int id) {
        try {
            LocalNotificationSender.cancel(id);
        } catch (Exception e) {
        }
    }

    /**
     * Tapping the posted notification opens GameActivity with the id in its extras, which
     * deleteNotification(Context, Intent) later reads to remove it.
     */
    public static void fireNotification(Context context, int notify_id, String message) {

        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, GameActivity.class);

        notificationIntent.putExtra(
                PushDefine.INTENT_EXTRA_KEY_LOCAL_NOTIFICATION_ID,
                notify_id);

        // Using notify_id as the request code keeps one PendingIntent per id; with
        // FLAG_UPDATE_CURRENT a second post with the same id replaces the extras instead of adding
        // a new intent.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, notify_id,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Must match the channel id registered in onCreate, since on Android 8.0 and later a
        // notification is shown only on an existing channel.
        String channelId = context.getString(R.string.default_notification_channel_id);
        Bitmap icon = BitmapFactory.decodeResource(
                context.getResources(),
                R.mipmap.icon);
        String contentTitle = context.getString(R.string.app_name);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        log("Notification Fire [id:" + notify_id + "]");
        // Auto-cancel removes the notification once tapped; BigTextStyle shows the whole message
        // when expanded rather than one truncated line.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context, channelId)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notify_icon)
                .setLargeIcon(icon)
                .setContentTitle(contentTitle)
                .setContentText(message)
                .setSound(uri)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(contentTitle)
                        .bigText(message)
                );


        mBuilder.setContentIntent(contentIntent);

        // Posting with an id already on screen replaces that notification instead of adding a
        // second one.
        mNotificationManager.notify(notify_id, mBuilder.build());
    }

    /**
     * Cancels every notification this app has posted, not only ones from fireNotification.
     */
    public static void clearAllNotification() {
        NotificationManager manager = (NotificationManager) instance.activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }


    /**
     * Receives the launch intent; with no extras the app was not started from a notification. If
     * extras exist but lack the id key, getInt returns 0, so notification 0 is cancelled.
     */
    public static void deleteNotification(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            log(" Launch with no-Notification");
            return;
        }
        log("Launch with Notification:" + bundle.toString());
        try {
            int id = bundle.getInt(PushDefine.INTENT_EXTRA_KEY_LOCAL_NOTIFICATION_ID);
            log("Cancel Notification [id:" + id + "]");
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
        } catch (Exception e) {
            log("Cancel Notification has Error");
        }
    }

    /**
     * Called by LocalNotificationSender.cancel after the alarm is removed, so a notification
     * already posted for the id goes too.
     */
    public static void deleteNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    /**
     * Throwing here leaves the Activity constructor, used only by onCreate, as the one way to
     * build an instance.
     */
    private LocalNotificationManager() throws Exception {
        throw new Exception();
    }

    private LocalNotificationManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Google Play Servicesが使用可能か調べます。
     *
     * @return 使用可能であれば<b>true</b>、不可能であれば<b>false</b>。
     * @throws Exception 例外
     */
    private static boolean checkPlayServices() throws Exception {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(instance.activity);
        // When Play Services is missing but the user can fix it, a dialog is shown and false
        // returned; otherwise the exception stops the caller.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI
                        .getErrorDialog(instance.activity, result,
                                PushDefine.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                String Message = "GCM: GooglePlayService available checking is NG";
                Logger.d("ERROR", Message);
                throw new Exception(Message);
            }
            return false;
        }
        return true;
    }

    private SharedPreferences getGCMPreferences(Context context) {
        // Google Pushサービスから サービス用のデータ保存先を取得
        return context.getSharedPreferences(GameActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(
                            context.getPackageName(),
                            0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The instance is set before clearAllNotification runs, so that call finds its Activity.
     */
    public static void onCreate(Activity activity) {
        instance = new LocalNotificationManager(activity);

        LocalNotificationSender.init(activity);

        try {
            clearAllNotification();
        } catch (Exception e) {
        }

        // Notification channels exist only from API 26; calling this on every onCreate
        // re-registers the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = activity.getString(R.string.default_notification_channel_id);
            String channelName = activity.getString(R.string.default_notification_channel_name);

            NotificationManager notificationManager =
                    activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(
                    new NotificationChannel(
                            channelId,
                            channelName,
                            NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static void onResume(Activity activity) {
        try {
            // The boolean result is ignored, so clearing still runs when a dialog was shown; only
            // the exception path skips it.
            checkPlayServices();
            clearAllNotification();
        } catch (Exception e) {
        }
    }

    public static void log(String message) {
        if (SHOW_LOG) {
            Logger.d("GCM:", message);
        }
    }
}
