package com.oblezo.android.pico;

import com.oblezo.android.pico.events.CallsEventListener;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class RecentCallsStateListener implements CallsEventListener {
	final RecentCallsActivity activity;

	RecentCallsStateListener(RecentCallsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onCallsChanged(boolean fromCache) {
		// Both updates touch the list, so they are posted to run on the activity's handler's
		// thread. They are skipped while there is no handler.
		if (activity.handler != null) {
			activity.handler.post(() -> refresh(fromCache));
		}
	}

	private void refresh(boolean fromCache) {
		// A cached update only refreshes the adapter's data. A failure is printed and swallowed,
		// and the layout is left as it was.
		if (fromCache) {
			try {
				activity.callListAdapter.notifyDataSetChanged();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		// Other updates rebuild the list from the saved recents filter state.
		activity.localizeLayout(Prefs
				.getInt(PrefKey.RECENTS_CALLS_STATE));
	}
}
