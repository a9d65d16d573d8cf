/*
 * Robolectric tests that run GameActivity through create, start and resume and check what the
 * plug-in classes leave behind. They then drive the on-screen keyboard dialog through its OK and
 * cancel paths. The keyboard test goes through OnScreenKeyboardDialog.showOnScreenKeyboard and
 * inspects the dialog Robolectric last showed.
 */
package com.epicgames.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.obririx.Views;
import jp.obririx.android.common.OnScreenKeyboardDialog;
import jp.obririx.android.neteasesdk.activityhelper.ActivityHelper;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void startWiresThePlugInClasses() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertSame(activity, GameActivity.Get());
        assertSame(activity, ActivityHelper.getInstance().getActivity());
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // Expects the lifecycle calls to have created a notification channel with id
        // default_channel and set the immersive-sticky and hide-navigation flags on the decor
        // view.
        assertNotNull(nm.getNotificationChannel("default_channel"));
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void onScreenKeyboardUsesTheTypesInputAndStoresTheText() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The index is the type code passed to showOnScreenKeyboard; codes 0, 1 and 6 all map to
        // plain text.
        int[] expected = {
                InputType.TYPE_CLASS_TEXT,
                InputType.TYPE_CLASS_TEXT,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                InputType.TYPE_CLASS_NUMBER,
                InputType.TYPE_CLASS_PHONE,
                InputType.TYPE_CLASS_TEXT};
        for (int type = 0; type < expected.length; type++) {
            OnScreenKeyboardDialog.showOnScreenKeyboard(activity, "name" + type, type, 12);
            // Each new dialog starts as not done, and the string passed in shows up as the field's
            // starting text.
            assertFalse(OnScreenKeyboardDialog.isDone());
            EditText input = Views.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class);
            assertEquals(expected[type], input.getInputType());
            assertEquals("name" + type, input.getText().toString());
        }
        EditText input = Views.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class);
        // 12 is the length limit passed in, so the 18 characters are cut to the first 12.
        input.setText("Striker10 and more");
        assertEquals("Striker10 an", input.getText().toString());
        input.setText("Striker10");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the click's effects settle before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OnScreenKeyboardDialog.isDone());
        assertEquals("Striker10", OnScreenKeyboardDialog.getText());

        OnScreenKeyboardDialog.showOnScreenKeyboard(activity, "Kaito", 0, 0);
        // A maximum of 0 sets no filter; cancelling stores nothing, so getText still returns the
        // opening text.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OnScreenKeyboardDialog.isDone());
        assertEquals("Kaito", OnScreenKeyboardDialog.getText());
    }
}
