package com.belvivex.android.gravidanza.activities.contractions;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.model.utils.Analytics;

/**
 * Questa activity spiega come si misurano le contrazioni (durata e frequenza) e quando andare in
 * ospedale; opened from the info button of the contractions screen.
 */
public class InfoContractionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_info_contraction);
		setTitle(getResources().getString(R.string.contractions));
		Analytics.logScreen("Info contrazioni");

		// The text holds simple HTML (bold, line breaks).
		TextView text = (TextView) findViewById(R.id.tx_info_contraction);
		text.setText(Html.fromHtml(getResources().getString(R.string.info_contraction_text)));
	}
}
