/*
 * Sign-in and achievement entry points that keep a single static sign-in state and call no outside
 * service. isSignedIn returns true, so authenticate and signIn return before posting anything, and
 * showAchievement and the unlock methods post tasks that change nothing. Only signOut and the two
 * sign-in callbacks write the state, and each sets it to none. The player id and name are empty
 * strings.
 */
package jp.obririx;

import android.app.Activity;
import android.content.Intent;

public final class GameHelperManager {
	/**
	 * State codes for mSignInState; isLoginIn checks it only for the AUTHENTICATION value.
	 */
	private static final int SIGN_IN_STATE_NONE = 0;
	private static final int SIGN_IN_STATE_SHOW_ACHIEVEMENT = 1;
	private static final int SIGN_IN_STATE_AUTHENTICATION = 2;
	
	private static int mSignInState = SIGN_IN_STATE_NONE;
	
	private static final GameHelperManager sInstance = new GameHelperManager();
	
	public GameHelperManager() {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onStop() {
	}

	public static void onResume() {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSignInFailed() {
		mSignInState = SIGN_IN_STATE_NONE;
	}

	public void onSignInSucceeded() {
		mSignInState = SIGN_IN_STATE_NONE;
	}
	
	/**
	 * サインイン済みか判定
	 * @return true：サインイン済み ; false：未サインイン
	 */
	public static boolean isSignedIn() {
		return true;
	}
	
	/**
	 * ログイン中か判定
	 * @return true：ログイン中 ; false：未ログイン
	 */
	public static boolean isLoginIn() {
		// True only while the state is AUTHENTICATION, which is set only on a path reached when
		// isSignedIn returns false.
		return mSignInState == SIGN_IN_STATE_AUTHENTICATION;
	}

	public static void authenticate(final Activity activity) {
		if (isSignedIn()) {
			return;
		}
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSignInState = SIGN_IN_STATE_AUTHENTICATION;
			}
		});
	}
	
	public static void signIn(final Activity activity) {
		if (isSignedIn()) {
			return;
		}
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSignInState = SIGN_IN_STATE_AUTHENTICATION;
			}
		});
	}
	
	public static void signOut(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSignInState = SIGN_IN_STATE_NONE;
			}
		});
	}
	
	public static void showAchievement(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSignedIn() == true) {
				}
				else {
					mSignInState = SIGN_IN_STATE_SHOW_ACHIEVEMENT;
				}
			}
		});
	}
	
	public static void unlockAchievement(final Activity activity, final int achIdx) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSignedIn() == false) {
					return;
				}
			}
		});
	}
	
	public static void unlockAchievements(final Activity activity, final int[] achIdxs) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSignedIn() == false) {
					return;
				}
				
				for (int achIdx : achIdxs) {
				}
			}
		});
	}
	
	public static String getPlayerId() {
		return "";
	}
	
	public static String getPlayerName() {
		return "";
	}
}
