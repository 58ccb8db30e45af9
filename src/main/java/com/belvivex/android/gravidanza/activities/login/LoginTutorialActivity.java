package com.belvivex.android.gravidanza.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.model.utils.Analytics;

/**
 * The intro shown before the native sign-in: what the app does, then "accedi" or "crea un
 * account", each opening LoginActivity on its form.
 */
public class LoginTutorialActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_tutorial);
		getSupportActionBar().hide();
		Analytics.logScreen("Tutorial");

		// Both buttons lead to LoginActivity; only the registration flag differs.
		findViewById(R.id.bt_tutorial_access).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLogin(false);
			}
		});
		findViewById(R.id.bt_tutorial_registration).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLogin(true);
			}
		});
	}

	/**
	 * The forms come back here with their own back button, so this screen closes.
	 */
	void openLogin(boolean registration) {
		Intent intent = new Intent(this, LoginActivity.class);
		// The extra is always set, so false explicitly asks for the access form.
		intent.putExtra(LoginActivity.EXTRA_REGISTRATION, registration);
		startActivity(intent);
		finish();
	}
}
