/*
 * Tests LocalNotificationManager through Robolectric's notification and alarm shadows. A fire call
 * sets an RTC_WAKEUP alarm whose PendingIntent, when sent, posts the notification, and a cancel
 * removes both the pending alarm and any shown notification with that id. Creating the activity
 * sets up the notification channel and clears shown notifications. A launch intent from a
 * notification cancels just that id, and onResume either clears notifications or shows a dialog,
 * depending on whether the com.google.android.gms package is installed.
 */
package jp.obririx.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import org.robolectric.shadows.ShadowSystem;

import androidx.core.app.NotificationCompat;

import com.epicgames.ue4.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * The tests post and inspect through the same application-level services that the code under
     * test uses.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    private GameActivity start() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Posts a plain notification on default_channel directly, bypassing LocalNotificationManager,
     * so the clearing paths have something to remove.
     */
    private void post(int id) {
        nm.notify(id, new NotificationCompat.Builder(app, "default_channel").setSmallIcon(android.R.drawable.star_on).build());
    }

    /**
     * Sends the next alarm's PendingIntent as the system would when the alarm fires, then runs the
     * main looper so the work it queued posts the notification.
     */
    private void deliverNextAlarm() throws Exception {
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createMakesTheChannelReadiesTheSenderAndClears() {
        // Posted before the activity exists, so the zero count shows that onCreate cleared it; the
        // fire call afterwards shows that scheduling works right after creation.
        post(9);
        start();
        assertNotNull(nm.getNotificationChannel("default_channel"));
        // onCreate names default_channel "Notices".
        assertEquals("Notices", nm.getNotificationChannel("default_channel").getName().toString());
        assertEquals(0, shadowOf(nm).size());
        LocalNotificationManager.CallNotificationFire(1, 5, "ready");
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void fireSchedulesAnAlarmThatPostsTheNotification() throws Exception {
        start();
        // The trigger time is now plus the delay in seconds times 1000; for example, 60 s gives
        // now + 60000 ms, and the shadow clock does not move between these lines.
        long now = ShadowSystem.currentTimeMillis();
        LocalNotificationManager.CallNotificationFire(7, 60, "Stamina is full");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(now + 60000, alarm.triggerAtTime);
        deliverNextAlarm();

        Notification n = shadowOf(nm).getNotification(7);
        // The posted notification has a fixed title, the fire message as its text, and a tap
        // intent back to GameActivity that carries the same id under
        // INTENT_EXTRA_KEY_LOCAL_NOTIFICATION_ID.
        assertEquals("Power TC", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stamina is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(7, tap.getIntExtra(PushDefine.INTENT_EXTRA_KEY_LOCAL_NOTIFICATION_ID, -1));
    }

    @Test
    public void cancelRemovesTheAlarmAndTheShownNotification() throws Exception {
        start();
        // Id 3 is shown and then scheduled again, and id 4 is scheduled; cancelling 3 must remove
        // its notification and its alarm and leave only id 4's alarm.
        LocalNotificationManager.CallNotificationFire(3, 10, "shown");
        deliverNextAlarm();
        LocalNotificationManager.CallNotificationFire(3, 10, "again");
        LocalNotificationManager.CallNotificationFire(4, 10, "other");
        assertNotNull(shadowOf(nm).getNotification(3));

        LocalNotificationManager.CallNotificationCancel(3);
        assertNull(shadowOf(nm).getNotification(3));
        assertEquals(1, alarms.getScheduledAlarms().size());
        Intent left = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(4, left.getIntExtra(PushDefine.INTENT_EXTRA_KEY_LOCAL_NOTIFICATION_ID, -1));
    }

    @Test
    public void launchFromANotificationCancelsThatIdOnly() {
        GameActivity activity = start();
        post(5);
        post(6);
        Intent launch = new Intent(app, GameActivity.class)
                .putExtra(PushDefine.INTENT_EXTRA_KEY_LOCAL_NOTIFICATION_ID, 5);
        // deleteNotification cancels only the id in the launch intent's extra, and an intent
        // without that extra cancels nothing.
        LocalNotificationManager.deleteNotification(activity, launch);
        assertNull(shadowOf(nm).getNotification(5));
        assertNotNull(shadowOf(nm).getNotification(6));

        LocalNotificationManager.deleteNotification(activity, new Intent());
        assertNotNull(shadowOf(nm).getNotification(6));
    }

    @Test
    public void resumeClearsWhenPlayServicesAreThereAndOffersThemWhenNot() {
        GameActivity activity = start();
        post(1);
        // With the com.google.android.gms package installed, onResume clears notifications and
        // shows no new dialog; the latest dialog is captured first so the two can be compared.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        Object shown = ShadowAlertDialog.getLatestDialog();
        LocalNotificationManager.onResume(activity);
        assertEquals(0, shadowOf(nm).size());
        assertSame(shown, ShadowAlertDialog.getLatestDialog());

        // With the package removed, onResume shows a new dialog instead.
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        LocalNotificationManager.onResume(activity);
        assertNotSame(shown, ShadowAlertDialog.getLatestDialog());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void receiveIntentServiceHandlesAnIntent() {
        Bundle extras = new Bundle();
        extras.putString("message", "hello");
        Intent intent = new Intent(app, ReceiveIntentService.class).putExtras(extras);
        // create gives a service instance whose onHandleIntent can be called directly on the test
        // thread.
        ReceiveIntentService service = Robolectric.buildIntentService(ReceiveIntentService.class, intent).create().get();
        // Handling only logs the extras; it must not throw.
        service.onHandleIntent(intent);
    }
}
