package com.ixlator.android.media;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the voice engine library's foreground detector (see README, Stand-ins): counts the
 * app's started activities and tells the listeners when the app comes to the foreground or leaves
 * it.
 */
public final class ForegroundDetectAC implements Application.ActivityLifecycleCallbacks {
	public interface Listener {
		void onUiModeChanged();
	}

	private static ForegroundDetectAC instance;
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	private int started;

	public static synchronized ForegroundDetectAC get(Context context) {
		if (instance == null) {
			instance = new ForegroundDetectAC();
			((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (started++ == 0) {
			notifyListeners();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (started > 0 && --started == 0) {
			notifyListeners();
		}
	}

	private void notifyListeners() {
		for (Listener l : listeners) {
			l.onUiModeChanged();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
