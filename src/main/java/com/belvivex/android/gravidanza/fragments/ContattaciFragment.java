/*
 * Provides the contact screen, with buttons to call, to text and to email. Call and SMS are set to
 * GONE at creation, so only email shows, though all three keep their click listeners. Each button
 * logs an analytics event and then starts an intent. The email intent goes through a chooser with
 * a body prefilled with device details. onResume sets the title, logs the screen and resets
 * MainActivity's menu, so the host activity must be a MainActivity.
 */
package com.belvivex.android.gravidanza.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.Utils;

public class ContattaciFragment extends Fragment {
	View view;

	Button belvivex_contattaci_chiama;
	Button belvivex_contattaci_sms;
	Button belvivex_contattaci_email;

	/**
	 * Both casts need the host to be a MainActivity, since loadMenu casts to it; any other host
	 * throws ClassCastException.
	 */
	@Override
	public void onResume() {
		super.onResume();

		((BaseActivity)getActivity()).setTitle(getActivity().getResources().
				getString(R.string.menu_contattaci));
		Analytics.logScreen("Contattaci");
		loadMenu();
	}

	/**
	 * Hides every menu item, then shows only menu_option_null.
	 */
	public void loadMenu (){
		((MainActivity)getActivity()).setMenuItemsNoVisibility();
		((MainActivity)getActivity()).setMenuItemVisibility(R.id.menu_option_null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_contattaci, container, false);
		belvivex_contattaci_chiama = (Button)view.findViewById(R.id.belvivex_contattaci_chiama);
		belvivex_contattaci_sms = (Button)view.findViewById(R.id.belvivex_contattaci_sms);
		belvivex_contattaci_email = (Button)view.findViewById(R.id.belvivex_contattaci_email);

		// The button is hidden but its listener below stays attached, so making it visible is
		// enough to enable calling.
		belvivex_contattaci_chiama.setVisibility(View.GONE);

		belvivex_contattaci_chiama.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Analytics.logEvent(getActivity(), "CONTATTACI", "chiama", null, null);
				String telefonoBelviVex = getActivity().getResources().getString(R.string.belvivex_phone);
				String uri = "tel:" + telefonoBelviVex ;
				// ACTION_CALL places the call directly, without the dialer's confirmation, and
				// needs the CALL_PHONE permission; without it, startActivity throws
				// SecurityException.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse(uri));
				getActivity().startActivity(intent);

			}
		});

		belvivex_contattaci_sms.setVisibility(View.GONE);

		belvivex_contattaci_sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				Analytics.logEvent(getActivity(), "CONTATTACI", "sms", null, null);
				StringBuilder smsBody = new StringBuilder();

				// The number goes into the sms: URI, and the empty sms_body extra opens the
				// compose screen with no text.
				smsBody.append("sms:" + getActivity().getResources().getString(R.string.belvivex_sms));
				sendIntent.putExtra("sms_body", "");
				sendIntent.setType("vnd.android-dir/mms-sms");
				sendIntent.setData(Uri.parse(smsBody.toString()));
				startActivity(sendIntent);

			}
		});

		belvivex_contattaci_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				Analytics.logEvent(getActivity(), "CONTATTACI", "email", null, null);
				Analytics.logEvent("Invia una mail", "Invia una mail");
				// The message/rfc822 type asks for apps that handle email messages.
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{getString(R.string.belvivex_mail_info)});
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				// Five blank lines leave room for the user's message above the device details,
				// giving for example "\n\n\n\n\n<app name> <version>\nAndroid
				// <release>\n<manufacturer> - <model>".
				String body =  "\n\n\n\n\n";
				body += getString(R.string.app_name) + " "+ Utils.getVersion(getActivity()) ;
				body += "\n";
				body += "Android " + android.os.Build.VERSION.RELEASE;
				body += "\n";
				body += android.os.Build.MANUFACTURER + " - " + android.os.Build.MODEL;

				intent.putExtra(Intent.EXTRA_TEXT, body);
				startActivity(Intent.createChooser(intent, getString(R.string.belvivex_contattaci)));
			}
		});


		return view;

	}





}
