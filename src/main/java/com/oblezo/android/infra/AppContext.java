package com.oblezo.android.infra;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds the application's context for code that has none at hand. The application sets it in
 * onCreate; a screen that can start first sets it when it is still unset.
 */
public final class AppContext {

	/** The application's own resources, before any override. */
	public static Resources resources;

	private static Context context;

	private AppContext() {
	}

	public static void init(Context appContext, boolean option) {
		context = appContext;
	}

	public static Context get() {
		return context;
	}

	public static Context getContext() {
		return context;
	}

	public static Context getInstance() {
		return context;
	}
}
