/*
 * Checks the static helpers of AndroidUtil against a Robolectric GameActivity: manifest metadata,
 * storage paths, display and version figures, expansion-file names, asset access, the
 * keep-screen-on flag, the stop, exit and reboot calls, and the clipboard. Calls that change the
 * window or the clipboard take effect through the main looper, so those tests idle it before
 * looking. Process kills are read from ShadowProcess, which records them instead of ending the
 * test JVM.
 */
package jp.obririx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.epicgames.ue4.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {
    private GameActivity start() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void metaDataReadsTheManifestAndAbsentKeysGiveNull() {
        GameActivity activity = start();
        assertEquals("sub001", AndroidUtil.getMetaData(activity, "com.sub.channelid"));
        // An absent key yields the four-character text null, not a null reference.
        assertEquals("null", AndroidUtil.getMetaData(activity, "no.such.key"));
    }

    @Test
    public void directoriesComeFromTheContextAndExternalStorage() {
        GameActivity activity = start();
        assertEquals(activity.getFilesDir().getPath(), AndroidUtil.getApplicationDirectory(activity));
        assertEquals(activity.getCacheDir().getPath(), AndroidUtil.getCacheDirectory(activity));
        // Each getter returns the path string of the matching Context directory.
        assertEquals(activity.getExternalFilesDir(null).getPath(), AndroidUtil.getExternalFilesDirectory(activity));
        String storage = Environment.getExternalStorageDirectory().getPath();
        assertEquals(storage, AndroidUtil.getExternalStorageDirectory(activity));
        // The debug directory is external storage followed by the application's package name.
        assertEquals(storage + "/com.boltrend.powertc", AndroidUtil.getDebugDirectory(activity));
    }

    @Test
    public void deviceAndVersionFigures() {
        GameActivity activity = start();
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // DPI is the mean of the horizontal and vertical densities, so it is compared with a small
        // tolerance.
        assertEquals((metrics.xdpi + metrics.ydpi) / 2.0f, AndroidUtil.getDisplayDPI(activity), 0.001f);
        assertEquals(35, AndroidUtil.getOSVersion());
        // versionCode 102030405: the last two digits dropped, then the lower six kept.
        assertEquals(20304, AndroidUtil.getAppVersionCode(activity));
    }

    @Test
    public void expansionFilePathsUseTheObbVersions() {
        GameActivity activity = start();
        String obb = String.valueOf(activity.getObbDir());
        // Names follow kind.version.package.obb, with version 12 for the main file and 13 for the
        // patch.
        assertEquals(obb + "/main.12.com.boltrend.powertc.obb", AndroidUtil.getMainExpansionFilePath(activity));
        assertEquals(obb + "/patch.13.com.boltrend.powertc.obb", AndroidUtil.getPatchExpansionFilePath(activity));
    }

    @Test
    public void assetsAreFoundMeasuredAndRead() {
        GameActivity activity = start();
        assertTrue(AndroidUtil.isExistAssetFile(activity, "stage.txt"));
        // The size is the byte count of stage-data, which is 10.
        assertEquals(10, AndroidUtil.AssetFileSize(activity, "stage.txt"));
        assertArrayEquals("stage-data".getBytes(), AndroidUtil.AssetFileRead(activity, "stage.txt"));

        // A missing asset gives false, size 0 and a one-byte array holding 0, rather than null or
        // an exception.
        assertFalse(AndroidUtil.isExistAssetFile(activity, "missing.txt"));
        assertEquals(0, AndroidUtil.AssetFileSize(activity, "missing.txt"));
        assertArrayEquals(new byte[] {0}, AndroidUtil.AssetFileRead(activity, "missing.txt"));
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag() {
        GameActivity activity = start();
        // The flag only shows up after the looper idles.
        AndroidUtil.KeepScreenON(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        AndroidUtil.KeepScreenOFF(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void stopExitAndRebootOnlyAfterPesReboot() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        AndroidUtil.PesStop(activity);
        // PesStop sends the task to the back.
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        ShadowProcess.clearKilledProcesses();
        // PesExit kills the current process.
        AndroidUtil.PesExit(activity);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        ShadowProcess.clearKilledProcesses();
        // Before PesReboot the check neither starts an activity nor kills the process.
        AndroidUtil.PesRebootCheck(activity);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // After PesReboot the activity is finishing; the test then runs it through pause, stop and
        // destroy and expects a restart of GameActivity and a killed process.
        AndroidUtil.PesReboot(activity);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void textGoesOnTheClipboard() {
        GameActivity activity = start();
        // A true return reports success, and the looper is idled before the clip is read.
        assertTrue(AndroidUtil.SetTextOnClipboard(activity, "invite-42"));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("text_data", cm.getPrimaryClip().getDescription().getLabel().toString());
    }
}
