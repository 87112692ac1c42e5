/*
 * Resource ids of the map screen's views that MapsActivity looks up; addressViewId names the view
 * it keeps as statusView.
 */
package com.oblezo.android.pico.policy;

import com.oblezo.android.pico.R;

public final class ViewIds {
	public static final int mapFragmentId = R.id.map;
	public static final int actionLayoutId = R.id.actionLayout;
	public static final int titleViewId = R.id.titleView;
	public static final int addressViewId = R.id.statusView;
	public static final int accuracyViewId = R.id.accuracyView;
}
