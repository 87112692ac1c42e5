package com.oblezo.android.pico.policy;

/**
 * Layout that MapsActivity sets as its content view in onCreate.
 */
public final class LayoutIds {
	public static final int contentLayoutId = R.layout.activity_maps;
}
