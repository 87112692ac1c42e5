package com.oblezo.android.pico.policy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base activity that creates the handler and action bar in onCreate. Subclasses must call
 * super.onCreate before using either one.
 */
public class BaseActionBarActivity extends ActionBarActivity {
	protected android.support.v7.app.a_2 actionBar;

	private Intent upIntent;
	private boolean upDisabled = false;

	protected Handler handler;

	protected final void setActionBarTitle(final String title) {
		actionBar.c(true);
		actionBar.a(title);
	}

	protected final void setActionBarSubtitle(final String subtitle) {
		actionBar.c(true);
		actionBar.b(subtitle);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();

		actionBar = d();

		actionBar.a(android.R.color.transparent);

		actionBar.c(false);
		actionBar.b(true);
		actionBar.a(false);
		int iconSetResId = ConfigResponse.actionBarIconId;
		actionBar.b(getResources().getDrawable(iconSetResId));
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
