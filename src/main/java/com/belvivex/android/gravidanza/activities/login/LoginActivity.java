package com.belvivex.android.gravidanza.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belvivex.android.gravidanza.GravidanzaApplication;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.fragments.login.LoginFragment;
import com.belvivex.android.gravidanza.fragments.login.RecoverPasswordFragment;
import com.belvivex.android.gravidanza.fragments.login.RegistrationFragment;
import com.sromku.simple.fb.SimpleFacebook;

/**
 * Native sign-in (used when LoginWebActivity.useNativeRegistration() is true): the access form, or
 * the registration form when started with EXTRA_REGISTRATION, or the new-password form when
 * started by a "gravidanza://code=..." reset link. The fragments reach Facebook through
 * mSimpleFacebook.
 */
public class LoginActivity extends BaseActivity {

	public static final String EXTRA_REGISTRATION = "registration";

	public SimpleFacebook mSimpleFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getSupportActionBar().hide();
		mSimpleFacebook = SimpleFacebook.getInstance(this);

		// Only on first creation; after a recreation the fragment manager restores the fragment,
		// and adding another would stack a second form.
		if (savedInstanceState == null) {
			Fragment fragment;
			String link = getIntent().getData() != null ? getIntent().getData().toString() : "";
			if (link.contains("code=")) {
				RecoverPasswordFragment.code = link.substring(link.indexOf("code=") + 5);
				// The link names no user: the one last signed in on this device ("" on a new one).
				RecoverPasswordFragment.userId = GravidanzaApplication.getInstance().getConfiguration().getLastSyncUserID();
				fragment = new RecoverPasswordFragment();
			} else if (getIntent().getBooleanExtra(EXTRA_REGISTRATION, false)) {
				fragment = new RegistrationFragment();
			} else {
				fragment = new LoginFragment();
			}
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched again with this activity on every resume, not only in onCreate.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}

	/**
	 * The Facebook sign-in answers here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook gets the result before the base class does.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
