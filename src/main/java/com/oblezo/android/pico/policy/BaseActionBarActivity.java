/*
 * Base activity that sets up the action bar and the options menu for its subclasses. onCreate
 * picks the bar, taking the parent's when this activity is embedded as a child, hides the title
 * and sets the configured icon. The title, subtitle, icon and custom view helpers then change that
 * same bar. The menu helpers work on the menu kept by onCreateOptionsMenu and do nothing before it
 * has run. The home button starts the up intent, if one is set, and then finishes this activity.
 */
package com.oblezo.android.pico.policy;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class BaseActionBarActivity extends Activity {
	protected ActionBar actionBar;

	private Intent upIntent;
	private boolean upDisabled = false;

	/**
	 * Created in onCreate, so it is tied to the main thread's looper and is null before onCreate.
	 */
	public Handler handler;

	protected final void setActionBarTitle(final String title) {
		// onCreate turns title display off, so it has to be turned back on for the title to
		// appear; the same holds for the subtitle.
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(title);
	}

	protected final void setActionBarSubtitle(final String subtitle) {
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setSubtitle(subtitle);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();

		// A tab host's child has no bar of its own: it shows under its parent's.
		actionBar = isChild() ? getParent().getActionBar() : getActionBar();

		// A transparent icon is set first and then replaced by the configured one below.
		actionBar.setIcon(android.R.color.transparent);

		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		int iconSetResId = ClientConfig.actionBarIconId;
		actionBar.setIcon(getResources().getDrawable(iconSetResId));
	}

	/**
	 * Shows the layout as the action bar's own view, with the display options given beside it.
	 *
	 * @return the view shown
	 */
	public final View setCustomActionBar(final int layoutResId, final int displayOptions) {
		// Inflated without a parent, so the layout params of the layout's root are not applied.
		final View view = LayoutInflater.from(this).inflate(layoutResId, null);
		actionBar.setCustomView(view);
		// setDisplayOptions replaces every display option, so any flag left out of displayOptions
		// is turned off; DISPLAY_SHOW_CUSTOM is always added so that the view is shown.
		actionBar.setDisplayOptions(displayOptions | ActionBar.DISPLAY_SHOW_CUSTOM);
		return view;
	}

	/** The screen that the home button opens before this one finishes. */
	public final void setUpIntent(final Intent intent) {
		upIntent = intent;
		// The up arrow shows only while an intent is set; after null, home just finishes the
		// activity.
		actionBar.setDisplayHomeAsUpEnabled(intent != null);
	}

	public final void setAvatar(final int drawableResId) {
		actionBar.setIcon(drawableResId);
	}

	public final void setAvatar(final Drawable drawable) {
		actionBar.setIcon(drawable);
	}

	public final void clearAvatar() {
		actionBar.setIcon(android.R.color.transparent);
	}

	public final void clearMenu() {
		// menu is null until onCreateOptionsMenu runs, so this method and the helpers below do
		// nothing before then.
		if (menu != null) {
			menu.clear();
		}
	}

	public final void inflateMenu(final int menuResId) {
		if (menu != null) {
			getMenuInflater().inflate(menuResId, menu);
		}
	}

	/** The menu's item of the id, or null. */
	public final MenuItem findMenuItem(final int itemId) {
		return menu == null ? null : menu.findItem(itemId);
	}

	public final void addMenuItem(final int itemId, final int titleResId, final int iconResId) {
		if (menu != null) {
			menu.add(Menu.NONE, itemId, Menu.NONE, titleResId).setIcon(iconResId);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Kept so that the helpers above can change the menu later; returning true shows it.
		this.menu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean ret;
		// While upDisabled is set, the home item goes to the superclass instead of finishing the
		// activity.
		if (item.getItemId() == android.R.id.home && !upDisabled) {
			if (upIntent != null) {
				startActivity(upIntent);
			}
			finish();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private Menu menu;
}
