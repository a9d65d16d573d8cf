/*
 * Game activity that forwards each Android lifecycle callback to a fixed set of plug-in classes
 * and to ActivityHelper, which relays them to registered SDK listeners. onCreate stores the
 * instance for Get() and in ActivityHelper before any plug-in starts, so code reached from them
 * can find the activity. Activity results go to GameHelperManager and PermissionRequest. A method
 * the native side calls opens a text-input dialog and leaves its outcome in
 * OnScreenKeyboardDialog's static fields for the caller to read back.
 */
package com.epicgames.ue4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import jp.obririx.AndroidUtil;
import jp.obririx.GameHelperManager;
import jp.obririx.PermissionRequest;
import jp.obririx.android.common.OnScreenKeyboardDialog;
import jp.obririx.android.common.StatusBar;
import jp.obririx.android.neteasesdk.FirebaseAny;
import jp.obririx.android.neteasesdk.NeteaseSdkWrapper;
import jp.obririx.android.neteasesdk.activityhelper.ActivityHelper;
import jp.obririx.android.notification.LocalNotificationManager;
import jp.obririx.android.psabilling.IaBilling;

/**
 * The activity the engine launches. It hands its lifecycle to the plug-in classes, and the native
 * side reaches it through Get().
 */
public class GameActivity extends Activity
{
	/**
	 * Assigned only in onCreate and never cleared, so Get() returns null before the first onCreate
	 * and the most recently created instance after that.
	 */
	private static GameActivity sActivity;

	public static GameActivity Get()
	{
		return sActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sActivity = this;
		// Comes before the plug-in calls because setActivity empties ActivityHelper's listener
		// lists when the activity changes, so a listener added earlier for this activity would be
		// lost.
		ActivityHelper.getInstance().setActivity(this);

		IaBilling.onCreate(this);
		FirebaseAny.onCreate(this);
		NeteaseSdkWrapper.init();
		LocalNotificationManager.onCreate(this);
		LocalNotificationManager.deleteNotification(this, getIntent());
		StatusBar.onCreate(this);
		GameHelperManager.onCreate(this);
		// Runs last, so any listener added during the calls above still receives onCreate.
		ActivityHelper.getInstance().onCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		StatusBar.onStart(this);
		GameHelperManager.onStart(this);
		ActivityHelper.getInstance().onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		ActivityHelper.getInstance().onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LocalNotificationManager.onResume(this);
		GameHelperManager.onResume();
		AndroidUtil.OnResumeCallback();
		ActivityHelper.getInstance().onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AndroidUtil.OnPauseCallback();
		ActivityHelper.getInstance().onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		StatusBar.onStop();
		GameHelperManager.onStop();
		ActivityHelper.getInstance().onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ActivityHelper.getInstance().onDestroy();
		AndroidUtil.PesRebootCheck(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		ActivityHelper.getInstance().onNewIntent(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		StatusBar.onWindowFocusChanged(hasFocus);
		AndroidUtil.OnWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		GameHelperManager.onActivityResult(requestCode, resultCode, data);
		PermissionRequest.onActivityResult(requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionRequest.onRequestPermissionsResult(requestCode, grantResults);
	}

	/**
	 * Shows an input dialog, limited to OnScreenKeyboardDialog.sMaxlen characters when that is above
	 * 0; OK stores the text for OnScreenKeyboardDialog and marks it done, a cancel marks it done
	 * with the text it was opened with.
	 */
	public void AndroidThunkJava_ShowVirtualKeyboardInput(final int inputType, final String label, final String contents)
	{
		// runOnUiThread runs the block at once on the UI thread and posts it from any other
		// thread, since the EditText and dialog must be built on the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final EditText input = new EditText(GameActivity.this);
				input.setInputType(inputType);
				// A limit of 0 or below leaves the field unbounded; with 12, typing "Striker10 and
				// more" keeps "Striker10 an".
				if (OnScreenKeyboardDialog.sMaxlen > 0)
				{
					// Set before setText, so the starting contents are cut to the same limit.
					input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(OnScreenKeyboardDialog.sMaxlen) });
				}
				input.setText(contents);
				new AlertDialog.Builder(GameActivity.this)
						.setTitle(label)
						.setView(input)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// OK dismisses the dialog without firing the cancel listener, so
								// this is the only place the typed text is stored.
								OnScreenKeyboardDialog.sString = input.getText().toString();
								OnScreenKeyboardDialog.sIsDone = true;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								// Back and other cancels end up here; sString is left as it was,
								// so the reader gets the value held before the dialog opened.
								OnScreenKeyboardDialog.sIsDone = true;
							}
						})
						.show();
			}
		});
	}
}
