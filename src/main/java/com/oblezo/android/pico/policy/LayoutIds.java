/*
 * Layout resource that MapsActivity sets as its content.
 */
package com.oblezo.android.pico.policy;

import com.oblezo.android.pico.R;

public final class LayoutIds {
	public static final int contentLayoutId = R.layout.activity_maps;
}
