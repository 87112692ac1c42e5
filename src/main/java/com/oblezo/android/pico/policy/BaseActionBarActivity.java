package com.oblezo.android.pico.policy;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base activity that creates the handler and action bar in onCreate. Subclasses must call
 * super.onCreate before using either one.
 */
public class BaseActionBarActivity extends Activity {
	protected ActionBar actionBar;

	private Intent upIntent;
	private boolean upDisabled = false;

	protected Handler handler;

	protected final void setActionBarTitle(final String title) {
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

		actionBar = getActionBar();

		actionBar.setIcon(android.R.color.transparent);

		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		int iconSetResId = ClientConfig.actionBarIconId;
		actionBar.setIcon(getResources().getDrawable(iconSetResId));
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.menu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean ret;
		// The home press finishes this activity, starting upIntent first when one is set. When
		// upDisabled is true, the press goes to the superclass instead.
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
