/*
 * Checks that StatusBar's static calls set the decor view's system UI flags and that GameActivity
 * applies them again when it gains focus. SHOWN hides navigation in sticky immersive mode and
 * HIDDEN adds fullscreen. Hide and show reach the main looper asynchronously, so awaitFlags idles
 * the looper every 10 ms, for up to about 2 seconds, until the flags match.
 */
package jp.obririx.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.epicgames.ue4.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StatusBarTest {
    private static final int SHOWN = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private static final int HIDDEN = SHOWN | View.SYSTEM_UI_FLAG_FULLSCREEN;

    private int awaitFlags(View decor, int flags) throws InterruptedException {
        for (int i = 0; i < 200 && decor.getSystemUiVisibility() != flags; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return decor.getSystemUiVisibility();
    }

    @Test
    public void hideShowAndFocusReapplyTheFlags() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        View decor = controller.get().getWindow().getDecorView();
        // setup alone already leaves the flags at SHOWN.
        assertEquals(SHOWN, decor.getSystemUiVisibility());

        StatusBar.HideStatusBar();
        assertEquals(HIDDEN, awaitFlags(decor, HIDDEN));
        // The flags are cleared first so the focus gain has to set them again, and it restores the
        // last state chosen.
        decor.setSystemUiVisibility(0);
        controller.windowFocusChanged(true);
        assertEquals(HIDDEN, decor.getSystemUiVisibility());

        StatusBar.ShowStatusBar();
        assertEquals(SHOWN, awaitFlags(decor, SHOWN));
        decor.setSystemUiVisibility(0);
        controller.windowFocusChanged(true);
        assertEquals(SHOWN, decor.getSystemUiVisibility());

        // Losing focus, or focus after stop, leaves the flags alone.
        controller.windowFocusChanged(false);
        assertEquals(SHOWN, decor.getSystemUiVisibility());
        // After stop, a focus gain leaves the cleared flags at 0.
        controller.pause().stop();
        decor.setSystemUiVisibility(0);
        controller.windowFocusChanged(true);
        assertEquals(0, decor.getSystemUiVisibility());

        // A hide that runs after the stop is kept for the next focus.
        StatusBar.HideStatusBar();
        // Waits until the hide's work is posted, which makes the looper no longer idle, and runs
        // it while the activity is stopped.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The hide that ran during the stop is applied on the next focus after restart and resume.
        controller.restart().resume().windowFocusChanged(true);
        assertEquals(HIDDEN, decor.getSystemUiVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void statusBarHeightIsScaledToA640WideScreen() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // No inset is reported here, so 24dp at density 3 (72 px) on a 1080-wide display.
        assertEquals(42, StatusBar.getStatusBarHeight());
        // In this setup the status bar does not count as fixed.
        assertFalse(StatusBar.IsStatusBarFixed());
    }
}
