/*
 * Gives the menu resources second names that equal their generated R.menu ids.
 */
package com.oblezo.android.pico;

/**
 * Menus that the screens inflate.
 */
public final class MenuIds {
	public static final int attachOptions = R.menu.attachOptions;
	public static final int attaching = R.menu.attaching;
	public static final int conversation = R.menu.conversation;
}
