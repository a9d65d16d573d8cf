/*
 * Drives PermissionRequest's polled storage-permission flow on a started GameActivity. Each test
 * calls poll(), which runs one PermissionRequestCheckNew step and then drains the main looper so
 * the dialog, permission request or settings intent it posts can be inspected. The SLPermission
 * count in player prefs picks the dialog: 0 gives the titled one, 1 an untitled one, and 2 or 5
 * the dialog offering settings or cancel. The steps are kept behind static calls, so start()
 * rewinds them before each test.
 */
package jp.obririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.epicgames.ue4.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    /**
     * READ and WRITE are the pair the flow asks for, with READ first in the request.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private GameActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume so it can show dialogs and
        // receive results.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The return from the settings screen puts the polled steps back at the start.
        PermissionRequest.onActivityResult(10573);
        // The check with the activity has to pass before the polls, which take no activity
        // argument.
        assertTrue(PermissionRequest.PermissionRequestCheck(activity));
    }

    /**
     * The step's result is read before the idle, so a step that posts a dialog reports false and
     * its dialog appears only after the idle.
     */
    private boolean poll() {
        boolean done = PermissionRequest.PermissionRequestCheckNew();
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    /**
     * getLatestDialog keeps returning the last shown dialog, so an unchanged object means no new
     * dialog was shown.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets work posted by the button's listener run before the assertions.
     */
    private void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionsPassAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(READ, WRITE);
        assertTrue(poll());
    }

    @Test
    public void firstDenialWalksDialogRequestResultAndSettings() {
        // Nothing is granted and SLPermission is 0, so the first poll shows the titled dialog.
        assertFalse(poll());
        assertEquals("Storage access", shadowOf(dialog()).getTitle().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive button raises the count from 0 to 1.
        assertEquals(1, PermissionRequest.GetPlayerPrefsInt(activity, "SLPermission"));

        assertFalse(poll());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10573, request.requestCode);
        assertEquals(READ, request.requestedPermissions[0]);
        // Takes any start recorded so far, so the settings intent read below is the one this flow
        // opens.
        shadowOf(activity).getNextStartedActivityForResult();
        // Until the permission result arrives, a further poll starts nothing new.
        assertFalse(poll());

        // Both denied, and the rationale flags were never set, so they stay false.
        activity.onRequestPermissionsResult(10573, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Denied with no rationale left to show: the app's settings screen opens.
        assertFalse(poll());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals("package:com.boltrend.powertc", settings.intent.getData().toString());
        assertEquals(10573, settings.requestCode);
        // Later polls do not open the settings screen a second time.
        assertFalse(poll());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getApplication()).grantPermissions(READ, WRITE);
        // The settings screen returns RESULT_CANCELED, yet the poll passes because both
        // permissions are now granted.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(poll());
    }

    @Test
    public void grantedResultWithRationaleEndsQuietly() {
        shadowOf(activity.getApplication()).grantPermissions(READ);
        AlertDialog before = dialog();
        // With READ already granted, this poll shows no dialog and goes to the request.
        assertFalse(poll());
        // Read already granted: no dialog, straight to the request.
        assertSame(before, dialog());
        assertFalse(poll());
        assertEquals(10573, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivityForResult();
        // The rationale flags are set before the result arrives, so a denial no longer leads to
        // the settings screen.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // WRITE is denied while its rationale can still be shown, so no settings screen opens and
        // the flow goes back to its first step.
        activity.onRequestPermissionsResult(10573, new String[] {READ, WRITE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(poll());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Back at the first step: with read revoked, the next poll shows the dialog.
        shadowOf(activity.getApplication()).denyPermissions(READ);
        assertFalse(poll());
        assertEquals("Storage access", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void secondDialogHasNoTitleAndCountsTwo() {
        // A count of 1 gives the untitled dialog; its positive button takes the count to 2.
        PermissionRequest.SetPlayerPrefsInt(activity, "SLPermission", 1);
        assertFalse(poll());
        assertEquals("", shadowOf(dialog()).getTitle().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, PermissionRequest.GetPlayerPrefsInt(activity, "SLPermission"));
    }

    @Test
    public void laterDialogOffersSettingsOrCancelAndResetsTheCount() {
        // At a count of 2 the positive button opens the app's details settings with a plain
        // startActivity and puts the count back to 0.
        PermissionRequest.SetPlayerPrefsInt(activity, "SLPermission", 2);
        assertFalse(poll());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, PermissionRequest.GetPlayerPrefsInt(activity, "SLPermission"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());

        // A count of 5 also gives the settings-or-cancel dialog; its negative button puts the
        // count to 0 and starts nothing.
        PermissionRequest.SetPlayerPrefsInt(activity, "SLPermission", 5);
        assertFalse(poll());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, PermissionRequest.GetPlayerPrefsInt(activity, "SLPermission"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Cancel returns to the first step: the next poll shows the titled dialog again.
        assertFalse(poll());
        assertEquals("Storage access", shadowOf(dialog()).getTitle().toString());
    }
}
