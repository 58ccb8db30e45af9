package com.belvivex.android.gravidanza.activities.calendar;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;

/**
 * Questa activity serve a spiegare la legenda all'interno del calendario.
 */
public class LegendActivity extends BaseActivity {
	// titolo dell'activity
	public CharSequence mTitle;
	// titolo del drawer
	public CharSequence mDrawerTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both titles come from the label set in the manifest.
		mTitle = mDrawerTitle = getTitle();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// setContentView runs after the action bar call here, unlike in the week screen.
		setContentView(R.layout.activity_legend);
		setTitle(getTitle());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_legend, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Respond to the action bar's Up/Home button
		if (id == android.R.id.home) {
			finish();
		}
		// Returning false even after handling home lets other handlers also see the item.
		return false;
	}
}
