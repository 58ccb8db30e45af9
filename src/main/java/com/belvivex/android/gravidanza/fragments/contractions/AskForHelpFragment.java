/*
 * Shows three help actions (call a contact, send an SMS, call the hospital) built from data
 * HelpContactDao returns when the view is created. An action counts as ready when its contact list
 * is non-null and non-empty and its section flag is true. loadUI applies that test to style each
 * button, purple with a name or count or gray with a prompt. addListener repeats the same test at
 * tap time, either starting the call or SMS or opening AskForHelpUpdateFragment through
 * AskForHelpActivity. The lists are read once per onCreateView, so edits made elsewhere appear
 * only after the view is rebuilt.
 */
package com.belvivex.android.gravidanza.fragments.contractions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.contractions.AskForHelpActivity;
import com.belvivex.android.gravidanza.model.db.dao.HelpContactDao;
import com.belvivex.android.gravidanza.model.db.vo.HelpContact;

import java.util.List;

public class AskForHelpFragment extends Fragment {

	View view;

	private ImageButton uiBtCall;
	private ImageButton uiBtSendSMS;
	private ImageButton uiBtCallHospital;
	private TextView uiTvCall;
	private TextView uiTvSendSMS;
	private TextView uiTvCallHospital;
	private TextView uiLabelBtCall;
	private TextView uiLabelBtSendSMS;
	private TextView uiLabelBtCallHospital;
	private static final int PICK_CONTACT_REQUEST = 1; // The request code

	/**
	 * Each action keeps a contact list and an active flag; both must allow it before the action is
	 * offered.
	 */
	private List<HelpContact> phoneContacts;
	private List<HelpContact> smsContacts;
	private List<HelpContact> hospitalContacts;
	private boolean phoneContactsActive;
	private boolean smsContactsActive;
	private boolean hospitalContactsActive;

	public AskForHelpFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_contractions_askforhelp,
				container, false);

		// Loaded before loadUI and addListener, which both read these fields.
		phoneContacts = HelpContactDao.getPhoneContacts();
		phoneContactsActive = HelpContactDao.isPhoneSessionActive();
		smsContacts = HelpContactDao.getSMSContacts();
		smsContactsActive = HelpContactDao.isSMSSectionActive();
		hospitalContacts = HelpContactDao.getHospitalContacts();
		hospitalContactsActive = HelpContactDao.isHospitalSectionActive();
		
		loadUI();
		addListener();
		return view;

	}
	


	/**
	 * Requires view to be inflated, since every widget is looked up from it.
	 */
	public void loadUI() {

		uiBtCall = (ImageButton) view.findViewById(R.id.bt_call);
		uiLabelBtCall = (TextView) view.findViewById(R.id.label_bt_call);
		uiTvCall = (TextView) view
				.findViewById(R.id.tv_call_contacts);
		uiBtSendSMS = (ImageButton) view.findViewById(R.id.bt_send_sms);
		uiLabelBtSendSMS = (TextView) view
				.findViewById(R.id.label_bt_send_sms);
		uiTvSendSMS = (TextView) view
				.findViewById(R.id.tv_sendsms_contacts);
		uiBtCallHospital = (ImageButton) view
				.findViewById(R.id.bt_call_hospital);
		uiLabelBtCallHospital = (TextView) view
				.findViewById(R.id.label_bt_call_hospital);
		uiTvCallHospital = (TextView) view
				.findViewById(R.id.tv_call_hospital);
		
		// Three contacts show "3 " plus the added-contacts text; exactly one shows that contact's
		// display name.
		if (phoneContacts != null && phoneContacts.size() >= 1 && phoneContactsActive) {
			uiBtCall.setBackgroundResource(R.drawable.rounded_purple_button_states);
			if(phoneContacts.size() > 1){
				uiTvCall.setText(phoneContacts.size() + " " +  getResources().getString(R.string.textContactsToCallAdded));
			}
			else {
				// Reached only when the list holds exactly one contact.
				uiTvCall.setText(phoneContacts.get(0).getDiplayName());
			}
			uiLabelBtCall.setTextColor(getResources().getColor(R.color.white));
		} else {
			uiBtCall.setBackgroundResource(R.drawable.rounded_gray_button_states);
			uiTvCall.setText(getResources().getString(R.string.textContactsToCall));
			uiLabelBtCall.setTextColor(getResources().getColor(R.color.dark_gray));
		}
		// Same rule as the call button, applied to the SMS list and flag.
		if (smsContacts != null && smsContacts.size() >= 1 && smsContactsActive) {
			uiBtSendSMS.setBackgroundResource(R.drawable.rounded_purple_button_states);
			if(smsContacts.size() > 1){
				uiTvSendSMS.setText(smsContacts.size() + " " +  getResources().getString(R.string.textContactsToCallAdded));
			}
			else {
				uiTvSendSMS.setText(smsContacts.get(0).getDiplayName());
			}
			uiLabelBtSendSMS.setTextColor(getResources().getColor(R.color.white));
		} else {
			uiBtSendSMS.setBackgroundResource(R.drawable.rounded_gray_button_states);
			uiTvSendSMS.setText(getResources().getString(R.string.textContactsToCall));
			uiLabelBtSendSMS.setTextColor(getResources().getColor(R.color.dark_gray));
		}
		if (hospitalContacts != null && hospitalContacts.size() >= 1 && hospitalContactsActive) {
			uiBtCallHospital.setBackgroundResource(R.drawable.rounded_purple_button_states);
			if(hospitalContacts.size() > 1){
				uiTvCallHospital.setText(hospitalContacts.size() + " " +  getResources().getString(R.string.textContactsToCallAdded));
			}
			else {
				uiTvCallHospital.setText(hospitalContacts.get(0).getDiplayName());
			}
			uiLabelBtCallHospital.setTextColor(getResources().getColor(R.color.white));
		} else {
			uiBtCallHospital.setBackgroundResource(R.drawable.rounded_gray_button_states);
			uiTvCallHospital.setText(getResources().getString(R.string.textContactsToCall));
			uiLabelBtCallHospital.setTextColor(getResources().getColor(R.color.dark_gray));
		}
		
	}

	/**
	 * Must run after loadUI, because it attaches listeners to the buttons that loadUI assigns.
	 */
	public void addListener() {

		uiBtCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (phoneContacts != null && phoneContacts.size() >= 1 && phoneContactsActive) {
					// ACTION_CALL dials the first phone contact directly, and it needs the
					// CALL_PHONE permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + phoneContacts.get(0).getPhoneNumber()));
					getActivity().startActivity(callIntent);
				}else{
					((AskForHelpActivity)getActivity()).goTo(new AskForHelpUpdateFragment(), true);
				}
			}
		});

		uiBtSendSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (smsContacts != null && smsContacts.size() >= 1 && smsContactsActive) {
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					// The URI lists every SMS number, each followed by ", ", e.g. two numbers give
					// "sms:111, 222, ".
					StringBuilder numberStringForIntend = new StringBuilder("sms:");
					for (int i=0; i < smsContacts.size(); i++){
						numberStringForIntend.append(smsContacts.get(i).getPhoneNumber());
						numberStringForIntend.append(", ");
					}
					// The message text comes from HelpContactDao and is passed as the sms_body
					// extra.
					sendIntent.putExtra("sms_body", HelpContactDao.getSmsText());
					sendIntent.setType("vnd.android-dir/mms-sms");
					sendIntent.setData(Uri.parse(numberStringForIntend.toString()));
					startActivity(sendIntent);
				}else{
					((AskForHelpActivity)getActivity()).goTo(new AskForHelpUpdateFragment(), true);
				}

			}
		});

		uiBtCallHospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first hospital contact is dialled, even when several are stored.
				if (hospitalContacts != null && hospitalContacts.size() >= 1 && hospitalContactsActive) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + hospitalContacts.get(0).getPhoneNumber()));
					getActivity().startActivity(callIntent);
				}else{
					((AskForHelpActivity)getActivity()).goTo(new AskForHelpUpdateFragment(), true);
				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

	}
	


}
