/*
 * Process-wide registry that keeps the current activity and fans its lifecycle callbacks out to
 * listeners. The activity calls setActivity first, then each on* method from its own callbacks.
 * The five core events go to the ActivityLifeCycleListener list; onStart, onRestart and onStop go
 * to the separate extras list. Listeners run in the order they were added, and a listener added
 * twice is called twice.
 */
package jp.obririx.android.neteasesdk.activityhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the running activity and passes its lifecycle events on to the SDK listeners.
 */
public class ActivityHelper {

	public interface ActivityLifeCycleListener {
		void onCreate(Bundle savedInstanceState);
		void onNewIntent(Intent newIntent);
		void onDestroy();
		void onResume();
		void onPause();
	}

	public interface ActivityLifeCycleExtrasListener {
		void onStart();
		void onRestart();
		void onStop();
	}

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final ActivityHelper sInstance = new ActivityHelper();

	private Activity mActivity;
	private final List<ActivityLifeCycleListener> mListeners = new ArrayList<>();
	private final List<ActivityLifeCycleExtrasListener> mExtrasListeners = new ArrayList<>();

	public static ActivityHelper getInstance() {
		return sInstance;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * Listeners belong to the activity they were added for, so a new activity drops them.
	 */
	public void setActivity(Activity activity) {
		// Compared by identity, so setting the same activity again keeps its listeners; a
		// recreated activity is a new object and starts with empty lists.
		if (activity != mActivity) {
			mListeners.clear();
			mExtrasListeners.clear();
		}
		mActivity = activity;
	}

	public void addActivityLifeCycleListener(ActivityLifeCycleListener listener) {
		mListeners.add(listener);
	}

	public void addActivityLifeCycleExtrasListener(ActivityLifeCycleExtrasListener listener) {
		mExtrasListeners.add(listener);
	}

	public void onCreate(Bundle savedInstanceState) {
		// Each dispatch iterates a copy, so a listener that adds another listener during the loop
		// causes no ConcurrentModificationException; the new listener is first called on the next
		// event.
		for (ActivityLifeCycleListener listener : new ArrayList<>(mListeners)) {
			listener.onCreate(savedInstanceState);
		}
	}

	public void onNewIntent(Intent newIntent) {
		for (ActivityLifeCycleListener listener : new ArrayList<>(mListeners)) {
			listener.onNewIntent(newIntent);
		}
	}

	public void onDestroy() {
		for (ActivityLifeCycleListener listener : new ArrayList<>(mListeners)) {
			listener.onDestroy();
		}
	}

	public void onResume() {
		for (ActivityLifeCycleListener listener : new ArrayList<>(mListeners)) {
			listener.onResume();
		}
	}

	public void onPause() {
		for (ActivityLifeCycleListener listener : new ArrayList<>(mListeners)) {
			listener.onPause();
		}
	}

	public void onStart() {
		for (ActivityLifeCycleExtrasListener listener : new ArrayList<>(mExtrasListeners)) {
			listener.onStart();
		}
	}

	public void onRestart() {
		for (ActivityLifeCycleExtrasListener listener : new ArrayList<>(mExtrasListeners)) {
			listener.onRestart();
		}
	}

	public void onStop() {
		for (ActivityLifeCycleExtrasListener listener : new ArrayList<>(mExtrasListeners)) {
			listener.onStop();
		}
	}
}
