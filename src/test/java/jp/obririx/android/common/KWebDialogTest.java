/*
 * Tests KWebDialog's static dialog and popup on a started GameActivity. ShadowKWebDialog replaces
 * the link callback callbackOnClickingUrl with a list, cleared before each test, that records
 * which links reached it. Tests find the WebView in the dialog's or popup's view tree with
 * Views.find and call its WebViewClient directly to see how each link is routed: opened in another
 * activity, reloaded with the key, or left for the WebView to load. Some helpers answer from any
 * thread by asking the UI thread, and offUiThread covers that path.
 */
package jp.obririx.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.epicgames.ue4.GameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.obririx.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KWebDialogTest.ShadowKWebDialog.class)
public class KWebDialogTest {
    /** Records the native link callback. */
    @Implements(KWebDialog.class)
    public static class ShadowKWebDialog extends ShadowDialog {
        /**
         * The callback is static, so the record is static too and start() empties it before each
         * test.
         */
        static final List<String> clicked = new ArrayList<>();

        @Implementation
        protected static void callbackOnClickingUrl(String url) {
            clicked.add(url);
        }
    }

    private GameActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowKWebDialog.clicked.clear();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> windows() {
        // Lists the views added through the activity's window manager, which is where
        // openWebView's popup goes.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    /**
     * The test thread is the main looper's thread, so work the check posts there runs only when
     * this loop idles the looper, every 10 ms for up to 200 rounds.
     */
    private boolean offUiThread(Callable<Boolean> check) throws Exception {
        FutureTask<Boolean> task = new FutureTask<>(check);
        new Thread(task).start();
        for (int i = 0; i < 200 && !task.isDone(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails if the check has not answered within a further second.
        return task.get(1, TimeUnit.SECONDS);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openShowsThePaddedWebViewAndAppliesTheLinkRules() throws Exception {
        KWebDialog.open(activity, "", "http://game.example/news?tab=1", 100, 50, 200, 120);
        assertTrue(KWebDialog.isOpened());
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof KWebDialog && dialog.isShowing());
        WebView web = Views.find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals("http://game.example/news?tab=1", shadowOf(web).getLastLoadedUrl());
        View container = (View) web.getParent();
        // The left and top arguments, 100 and 50, become the padding of the WebView's container.
        assertEquals(100, container.getPaddingLeft());
        assertEquals(50, container.getPaddingTop());

        WebViewClient client = shadowOf(web).getWebViewClient();
        String key = KWebDialog.mKey;
        // On the opened page's host, a link with knm_out opens in another activity with knm_key=1
        // replaced by key=mKey and knm_out removed.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://game.example/buy?knm_out=1&knm_key=1"));
        assertEquals("http://game.example/buy?key=" + key, nextStarted().getData().toString());
        // On another host knm_out is still removed, but knm_key is passed through unchanged;
        // neither of these links reaches the callback.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/p?a=1&knm_out=1&knm_key=1"));
        assertEquals("http://other.example/p?a=1&knm_key=1", nextStarted().getData().toString());
        assertTrue(ShadowKWebDialog.clicked.isEmpty());

        // /inquiry on the page's host opens with ACTION_VIEW, and it is still reported to the
        // callback.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://game.example/inquiry"));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        // knm_key on the page's host is rewritten to the key and loaded in the same WebView, so
        // the method returns true.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://game.example/page2?knm_key=1"));
        assertEquals("http://game.example/page2?key=" + key, shadowOf(web).getLastLoadedUrl());
        // Another host without knm_out returns false, so the WebView loads the link itself and
        // nothing starts; the link is still reported.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://other.example/page3?knm_key=1"));
        assertNull(nextStarted());
        assertEquals(List.of("http://game.example/inquiry", "http://game.example/page2?key=" + key,
                "http://other.example/page3?knm_key=1"), ShadowKWebDialog.clicked);

        // A tap on the border cancels the dialog.
        container.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(KWebDialog.isOpened());
    }

    @Test
    public void navigationHelpersDriveTheWebView() throws Exception {
        KWebDialog.open(activity, "", "http://game.example/top?s=1", 0, 0, 100, 100);
        idle();
        WebView web = Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // On the first page isTop is true and there is no history to go back to.
        assertTrue(KWebDialog.isTop(activity));
        assertFalse(KWebDialog.canGoBack(activity));

        KWebDialog.loadUrl(activity, "http://game.example/detail");
        idle();
        assertEquals("http://game.example/detail", shadowOf(web).getLastLoadedUrl());
        // The engine's thread waits for the UI thread's answer.
        assertFalse(offUiThread(() -> KWebDialog.isTop(activity)));
        // After another URL loads, isTop reports false from either thread.
        assertFalse(KWebDialog.isTop(activity));
        shadowOf(web).setCanGoBack(true);
        assertTrue(offUiThread(() -> KWebDialog.canGoBack(activity)));
        assertTrue(KWebDialog.canGoBack(activity));
        // goBack posts its work, so the count is only checked after the idle.
        KWebDialog.goBack(activity);
        idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void openWebViewShowsAFadingPopupUntilClosed() {
        // Stores the default URL, scheme URL and key in static fields; the last argument, 400, is
        // the length of the fade.
        KWebDialog.openWebView(activity, "http://game.example/event", "http://scheme.example/", "k123", 10, 20, 300, 200, 400);
        assertEquals("http://game.example/event", KWebDialog.mDefaultUrl);
        assertEquals("http://scheme.example/", KWebDialog.mSchemeUrl);
        assertEquals("k123", KWebDialog.mKey);
        // Copied so the number of windows before close can be compared with the number after.
        List<View> windows = new ArrayList<>(windows());
        // The popup is the last window added.
        WebView web = Views.find(windows.get(windows.size() - 1), WebView.class);
        assertEquals("http://game.example/event", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getAnimation() instanceof AlphaAnimation);
        assertEquals(400, web.getAnimation().getDuration());
        idle();
        assertTrue(KWebDialog.isTop(activity));

        // The key goes to links on the scheme's host too.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The scheme URL's host also gets knm_key replaced with key=k123, and the link is loaded
        // in the popup's WebView.
        client.shouldOverrideUrlLoading(web, "http://scheme.example/a?knm_key=1");
        assertEquals(List.of("http://scheme.example/a?key=k123"), ShadowKWebDialog.clicked);
        assertEquals("http://scheme.example/a?key=k123", shadowOf(web).getLastLoadedUrl());

        KWebDialog.close(activity);
        idle();
        // close removes the popup's window, leaving one window fewer.
        assertEquals(windows.size() - 1, windows().size());
    }
}
