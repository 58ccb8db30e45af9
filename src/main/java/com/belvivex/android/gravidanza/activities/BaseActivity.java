package com.belvivex.android.gravidanza.activities;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: opening another activity, a title with a second line (the action
 * bar subtitle) and Up, which closes the screen for every subclass that hands the item on.
 */
public class BaseActivity extends ActionBarActivity {

	/**
	 * Opens the given activity; this screen stays on the back stack.
	 */
	public void goTo(@SuppressWarnings("rawtypes") Class activity) {
		Intent intent = new Intent(this, activity);
		startActivity(intent);
	}

	/**
	 * A one-line title also clears the second line left by an earlier two-line title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setSubtitle(null);
		}
	}

	/**
	 * Title and subtitle, e.g. "120° giorno" over "18° settimana"; an empty subtitle shows none.
	 */
	public void setTitle(String title, String subtitle) {
		setTitle(title);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && subtitle != null && subtitle.length() > 0) {
			actionBar.setSubtitle(subtitle);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
