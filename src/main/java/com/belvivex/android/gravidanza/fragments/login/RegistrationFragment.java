/*
 * Drives account creation on the registration screen, either from typed-in details or from a
 * Facebook profile. The form's views, the chosen registration type, the shared progress dialog and
 * the last parsed server status live in instance fields that the click handlers and the network
 * callbacks all read. The Create Account handler builds a field map and hands it to ApiDispatcher
 * with this fragment as both success and error listener, so the reply comes back through
 * onResponse or onErrorResponse. A reply with status 401 triggers a follow-up sign-in whose reply
 * goes to onLoginResponse, which stores the user, syncs data and opens either the welcome or the
 * main screen.
 */
package com.belvivex.android.gravidanza.fragments.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivity;
import com.belvivex.android.gravidanza.activities.login.LoginActivity;
import com.belvivex.android.gravidanza.activities.login.LoginTutorialActivity;
import com.belvivex.android.gravidanza.model.api.ApiDispatcher;
import com.belvivex.android.gravidanza.model.api.ApiErrorListener;
import com.belvivex.android.gravidanza.model.api.ApiJsonResponseListener;
import com.belvivex.android.gravidanza.model.api.ApiResponseListener;
import com.belvivex.android.gravidanza.model.api.SyncronizerManager;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationRequest;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.User;
import com.belvivex.android.gravidanza.model.menu.MenuList;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.PregnancyHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistrationFragment extends Fragment implements ApiErrorListener, ApiResponseListener{

	/**
	 * Start time of the registration screen, reset each time the view is built; the normal sign-up
	 * subtracts it from the current timestamp to log how long the user took before submitting.
	 */
	public static Long timestamp = DateHelper.date2TimeStamp(new Date());

	/**
	 * Static, so it is shared by every instance of this fragment; it stays empty until the
	 * Facebook profile callback stores the profile id, and it is sent as "fb_id" on Facebook
	 * sign-up.
	 */
	private static String facebookId = "";
	/**
	 * Filled from the Facebook session once the profile has loaded and sent as "token_fb"; if
	 * reading the session throws, it keeps whatever value it held before.
	 */
	private static String accessToken = "";

	/**
	 * Holds this fragment so the anonymous click listeners, where "this" is the listener object,
	 * can pass the fragment itself to ApiDispatcher as the response and error listener.
	 */
	RegistrationFragment current;

	EditText email;
	EditText password;
	EditText confirmPassword;
	EditText nome;
	EditText cognome;
	EditText birthdayDate;

	ScrollView scrollView;

	TextView disclaimer01;
	CheckBox accept01;
	CheckBox accept02;
	LinearLayout btCreateAccount;

	ImageButton uiBtFacebookRegistration;
	ImageView uiIvBtBack;

	RadioGroup sexGroup;
	RadioButton man;
	RadioButton woman;

	public final static int REGISTRATION_TYPE_NORMAL = 0;
	public final static int REGISTRATION_TYPE_FACEBOOK = 1;
	/**
	 * Switched to Facebook by the Facebook button; the Create Account handler, onResponse and
	 * onLoginResponse all branch on it to decide which request to send and which messages to show.
	 */
	int registrationType = REGISTRATION_TYPE_NORMAL;


	/**
	 * Server status parsed by onResponse or onLoginResponse; Gson yields JSON numbers as Double,
	 * so the code compares it with Double literals such as 401d.
	 */
	Double responseCode;
	/**
	 * Alert text chosen from the status code; it carries over between onResponse and
	 * onLoginResponse unless one of them overwrites it.
	 */
	String message;

	/**
	 * Only the Facebook branch assigns this field, so that a 401 reply can resend the same map
	 * through signFb; the normal branch builds its own local map instead.
	 */
	Map<String, String> fields;

	Map<String, String> userInformations = new HashMap<String, String>();

	/**
	 * Progress dialog shared by the handlers; it is created before each request and hidden or
	 * dismissed in the response callbacks, so those callbacks expect it to have been set.
	 */
	ProgressDialog Dialog;

	/**
	 * Validating email
	 */
	public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
			Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

	public static boolean validateMail(String emailStr) {
		Matcher matcher = VALID_EMAIL_ADDRESS_REGEX .matcher(emailStr);
		return matcher.find();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		current = this;
		// Reset here rather than relying only on the static initializer, so the timing logged at
		// submit is measured from the moment this view was built.
		timestamp = DateHelper.date2TimeStamp(new Date());

		View view = inflater.inflate(R.layout.fragment_login_registration, container, false);

		email = (EditText)view.findViewById(R.id.in_email);
		password = (EditText)view.findViewById(R.id.in_password);
		confirmPassword = (EditText)view.findViewById(R.id.in_confirm_password);
		nome = (EditText)view.findViewById(R.id.in_nome);
		cognome = (EditText)view.findViewById(R.id.in_cognome);

		scrollView = (ScrollView)view.findViewById(R.id.scroll_view);
		birthdayDate = (EditText)view.findViewById(R.id.in_birthday_date);
		// Tapping the field opens a date picker rather than the keyboard; the picker starts from
		// the date already typed, or from a fixed default when the field is empty.
		birthdayDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Calendar c = new GregorianCalendar();

				// Covers both a missing Editable and empty text, so the parse below only sees text
				// that is actually present.
				if(birthdayDate.getText()==null || birthdayDate.getText().toString()==null || birthdayDate.getText().toString().length()<1){
					c.setTime(DateHelper.textualDate2Date("01/01/1985", DateHelper.ITALIAN_DATEFORMAT,null));
				}else{

					c.setTime(DateHelper.textualDate2Date(birthdayDate.getText().toString(), DateHelper.ITALIAN_DATEFORMAT,null));

				}
				// Launch Date Picker Dialog
				DatePickerDialog datePickerBirthday = new DatePickerDialog(
						getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {

								// DatePicker reports the month 0-based, the same as Calendar, so
								// the values are passed through unchanged.
								c.set(year, monthOfYear, dayOfMonth);

								// Written back in ITALIAN_DATEFORMAT because fieldsErrors and the
								// submit handler parse the field with that same format.
								birthdayDate.setText(DateHelper.date2TexualDate(c.getTime(),DateHelper.ITALIAN_DATEFORMAT));



							}
						},c.get(Calendar.YEAR), c.get(Calendar.MONTH),	c.get(Calendar.DAY_OF_MONTH));
				datePickerBirthday.show();



			}
		});
		// Repeats the click behaviour when the field gains focus, so reaching it by moving focus
		// also opens the picker.
		birthdayDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					final Calendar c = new GregorianCalendar();

					if(birthdayDate.getText()==null || birthdayDate.getText().toString()==null || birthdayDate.getText().toString().length()<1){
						c.setTime(DateHelper.textualDate2Date("01/01/1985", DateHelper.ITALIAN_DATEFORMAT,null));
					}else{

						c.setTime(DateHelper.textualDate2Date(birthdayDate.getText().toString(), DateHelper.ITALIAN_DATEFORMAT,null));

					}
					// Launch Date Picker Dialog
					DatePickerDialog datePickerBirthday = new DatePickerDialog(
							getActivity(),
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear,
										int dayOfMonth) {

									c.set(year, monthOfYear, dayOfMonth);

									birthdayDate.setText(DateHelper.date2TexualDate(c.getTime(),DateHelper.ITALIAN_DATEFORMAT));



								}
							},c.get(Calendar.YEAR), c.get(Calendar.MONTH),	c.get(Calendar.DAY_OF_MONTH));
					datePickerBirthday.show();
				}
			}
		});

		disclaimer01 = (TextView)view.findViewById(R.id.tx_disclaimer_01);
		accept01 = (CheckBox)view.findViewById(R.id.ck_disclaimer_accept_01);
		accept02 = (CheckBox)view.findViewById(R.id.ck_disclaimer_accept_02);
		btCreateAccount = (LinearLayout)view.findViewById(R.id.bt_create_account);

		sexGroup = (RadioGroup)view.findViewById(R.id.rd_sex_group);
		man = (RadioButton)view.findViewById(R.id.rd_sex_man);
		woman = (RadioButton)view.findViewById(R.id.rd_sex_woman);

		// Submit handler: the normal path validates the form and calls signUp, while the Facebook
		// path sends the pre-filled form together with the stored Facebook id and token through
		// signFb.
		btCreateAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				// Any value other than REGISTRATION_TYPE_FACEBOOK counts as a normal
				// email-and-password registration.
				if(registrationType!=REGISTRATION_TYPE_FACEBOOK)
				{

					//Si sta registrando normalmente, non tramite facebook

					String errori = fieldsErrors();

					User toRegister = new User();



					// fieldsErrors returns null when every check passes, so only a non-empty
					// string blocks the request and is shown in a dismiss-only alert.
					if(errori!=null && errori.length()>0){

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(errori)
						.setCancelable(false)
						.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();

					}else{

						int privacy=0;
						int toz=0;
						String sex= null;

						// Consent checkboxes become "1" or "0" strings; gender is "female"
						// whenever the man button is not checked, including when neither button is
						// checked.
						if(accept01.isChecked())privacy=1;
						if(accept02.isChecked())toz=1;
						if(man.isChecked())sex = "male";
						else
							sex = "female";

						Map<String, String> fields = new HashMap();

						fields.put("email", email.getText().toString());
						fields.put("password", password.getText().toString());
						toRegister.setEmail(email.getText().toString());
						toRegister.setPassword(password.getText().toString());
						// The email and password entered are also stored locally in a new User
						// record before the request is sent.
						toRegister.save();


						fields.put("first_name", nome.getText().toString());
						fields.put("last_name", cognome.getText().toString());

						// The birthday is optional; when it is blank the three birth keys are
						// still sent, but as empty strings.
						if(birthdayDate.getText()!=null && birthdayDate.length()>0){

							final Calendar c = new GregorianCalendar();
							c.setTime(DateHelper.textualDate2Date(birthdayDate.getText().toString(), DateHelper.ITALIAN_DATEFORMAT,null));
							fields.put("birthDay", ""+c.get(Calendar.DATE));
							// Calendar months are 0-based, so one is added to send a 1-based
							// month: a March date has MONTH 2 and is sent as "3".
							fields.put("birthMonth", ""+(c.get(Calendar.MONTH)+1));
							fields.put("birthYear", ""+c.get(Calendar.YEAR));

						}else{
							//Date - null values
							fields.put("birthDay", "");
							fields.put("birthMonth", "");
							fields.put("birthYear", "");

						}

						fields.put("gender", sex);
						fields.put("privacy", ""+privacy);
						fields.put("tos", ""+toz);

						if(nome.getText().length() < 1
								|| cognome.getText().length() < 1
								|| email.getText().length() < 1
								|| password.getText().length() < 1
								|| confirmPassword.getText().length() < 1)
						{

							Dialog = new ProgressDialog(getActivity());
							Dialog.setMessage(getActivity().getResources().getString(R.string.no_field));
							Dialog.setCancelable(false);
							Dialog.show();
						}
						else
						{
							// Separate check on the two password fields before sending; a mismatch
							// shows a non-cancellable progress dialog carrying the error text
							// instead of making a request.
							if(!(password.getText().toString().equals(confirmPassword.getText().toString()))){
								Dialog = new ProgressDialog(getActivity());
								Dialog.setMessage(getActivity().getResources().getString(R.string.registration_error_password));
								Dialog.setCancelable(false);
								Dialog.show();
							}else{
								Dialog = new ProgressDialog(getActivity());
								Dialog.setMessage(getActivity().getResources().getString(R.string.login_loading));
								Dialog.setCancelable(false);
								Dialog.show();

								ApiDispatcher apiDispatcher = new ApiDispatcher();
								// The reply to signUp arrives in onResponse or onErrorResponse of
								// this fragment, because current is passed as both listeners.
								apiDispatcher.signUp(getActivity(), fields, current, current);
								// Logs the time elapsed since the view was built as the difference
								// between two timestamps from DateHelper.date2TimeStamp.
								Analytics.logEvent(getActivity(), "REGISTRAZIONE", "1", ""+(DateHelper.date2TimeStamp(new Date())-timestamp), null);
							}
						}

					}
				}
				else
				{
					//Si completa la registrazione con i dati di facebook
					//Si utilizzano: fields in this.fields e accessToken

					int privacy=0;
					int toz=0;
					String sex= null;

					if(accept01.isChecked())privacy=1;
					if(accept02.isChecked())toz=1;
					if(man.isChecked())sex = "male";
					else
						sex = "female";

					// Assigned to the field, not to a local, so that a 401 reply in onResponse can
					// resend this exact map.
					fields = new HashMap();

					fields.put("email", email.getText().toString());
					fields.put("first_name", nome.getText().toString());
					fields.put("last_name", cognome.getText().toString());

					if(birthdayDate.getText()!=null && birthdayDate.length()>0){

						final Calendar c = new GregorianCalendar();
						c.setTime(DateHelper.textualDate2Date(birthdayDate.getText().toString(), DateHelper.ITALIAN_DATEFORMAT,null));
						fields.put("birthDay", ""+c.get(Calendar.DATE));
						fields.put("birthMonth", ""+(c.get(Calendar.MONTH)+1));
						fields.put("birthYear", ""+c.get(Calendar.YEAR));

					}else{
						//Date - null values
						fields.put("birthDay", "");
						fields.put("birthMonth", "");
						fields.put("birthYear", "");

					}

					fields.put("gender", sex);
					fields.put("privacy", ""+privacy);
					fields.put("tos", ""+toz);
					// Both values come from the Facebook profile callback; if that step never
					// completed they are still the empty strings they were initialised with.
					fields.put("token_fb", accessToken);
					fields.put("fb_id", facebookId);

					// The analytics event gets a copy of the fields with the access token removed;
					// the true flag makes it a timed Flurry event.
					Map<String, String> eventParams = new HashMap<String, String>(fields);
					eventParams.remove("token_fb");
					FlurryAgent.logEvent("Registrazione Facebook",eventParams, true);

					Dialog = new ProgressDialog(getActivity());
					Dialog.setMessage(getActivity().getResources().getString(R.string.login_loading));
					Dialog.setCancelable(false);
					Dialog.show();

					ApiDispatcher apiDispatcher = new ApiDispatcher();
					// The password fields are never read on this path: signFb sends the Facebook
					// id and token instead, which is why the profile callback hides them.
					apiDispatcher.signFb(getActivity(), fields, current, current);
					Analytics.logEvent(getActivity(), "REGISTRAZIONE_FACEBOOK", "step2", null, null);
				}

			}
		});

		uiBtFacebookRegistration = (ImageButton)view.findViewById(R.id.bt_accedi_facebook);
		uiBtFacebookRegistration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Set before the Facebook login starts, so the next Create Account click takes the
				// Facebook path.
				registrationType = REGISTRATION_TYPE_FACEBOOK;

				Log.d("facebook", "facebook registration");

				// Casts the host to LoginActivity to reuse its SimpleFacebook instance, so this
				// fragment must be hosted by a LoginActivity.
				final SimpleFacebook mSimpleFacebook = ((LoginActivity)getActivity()).mSimpleFacebook;

				// login listener
				final OnLoginListener onLoginListener = new OnLoginListener()
				{

					@Override
					public void onFail(String reason)
					{

					}

					@Override
					public void onException(Throwable throwable)
					{
					}

					@Override
					public void onThinking()
					{


					}

					@Override
					public void onLogin()
					{
						// After a successful login a progress dialog is shown and the profile is
						// requested; the profile callback fills the form and hides the dialog.
						Log.i("facebook-login", "Logged in");

						Dialog = new ProgressDialog(getActivity());
						Dialog.setMessage(getActivity().getResources().getString(R.string.registration_loading));
						Dialog.setCancelable(false);
						Dialog.show();

						Analytics.logEvent(getActivity(), "REGISTRAZIONE_FACEBOOK", "step1", null, null);


						OnProfileListener onProfileListener = new OnProfileListener() {
							@Override
							public void onComplete(Profile response) {

								// Pre-fills the form from the profile so the user can review it
								// and accept the consent boxes before submitting.
								email.setText(response.getEmail());
								nome.setText(response.getName());
								cognome.setText(response.getLastName());
								// Any gender that starts with "f", ignoring case, selects woman; a
								// null or any other value selects man.
								if(response.getGender()!=null && response.getGender().toLowerCase().startsWith("f"))woman.setChecked(true);
								else
									man.setChecked(true);

								String day=null;
								String month=null;
								String year=null;

								Calendar birthDay = new GregorianCalendar();
								String facebookBirthDay = response.getBirthday();

								if(facebookBirthDay!=null){
									// Facebook birthdays can be full or partial, so the text
									// length decides how to parse them: 10 characters are read as
									// MM/dd/yyyy, 5 as MM/dd with no year, and 4 as a bare year;
									// any other length leaves all three parts null.
									switch(facebookBirthDay.length()) {
									case 10:
										birthDay.setTime(DateHelper.textualDate2Date(facebookBirthDay, "MM/dd/yyyy",null));
										// For example "03/15/1990" yields month "3", day "15" and
										// year "1990".
										month = ""+(birthDay.get(Calendar.MONTH)+1);
										day = ""+birthDay.get(Calendar.DATE);
										year = ""+birthDay.get(Calendar.YEAR);
										break;
									case 5:
										birthDay.setTime(DateHelper.textualDate2Date(facebookBirthDay, "MM/dd",null));
										month = ""+(birthDay.get(Calendar.MONTH)+1);
										day = ""+birthDay.get(Calendar.DATE);
										break;
									case 4:
										year = facebookBirthDay;
										break;
									}
								}

								birthdayDate.setText(day+"/"+month+"/"+year);


								// Hidden because the Facebook registration path reads neither
								// password field.
								password.setVisibility(View.GONE);
								confirmPassword.setVisibility(View.GONE);

								// Scrolls to the bottom so the consent checkboxes and the create
								// button are in view once the form has been filled.
								scrollView.fullScroll(View.FOCUS_DOWN);

								facebookId = response.getId();

								try{
									// Any exception while reading the session is swallowed, so a
									// failure here leaves accessToken as it was.
									accessToken = mSimpleFacebook.getSession().getAccessToken();
								}catch(Exception ex){}

								Dialog.hide();

							}};

							// The profile request is only made from onLogin, so the form is filled
							// only after a successful Facebook login.
							mSimpleFacebook.getProfile(onProfileListener);
					}

					@Override
					public void onNotAcceptingPermissions(Permission.Type type)
					{
						// user didn't accept READ or WRITE permission

					}
				};

				((LoginActivity)getActivity()).mSimpleFacebook.login(onLoginListener);

			}
		});



		// Back control: opens the login tutorial screen through LoginActivity.goTo and finishes
		// the current activity.
		uiIvBtBack = (ImageView)view.findViewById(R.id.bt_reg_prev);
		uiIvBtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LoginActivity)getActivity()).goTo(LoginTutorialActivity.class);
				getActivity().finish();
			}
		});


		return view;
	}

	/**
	 * Checks run in a fixed order and the first failure wins: empty required fields, password
	 * mismatch, an unparsable birthday, an age under 18, then the email format; null means the
	 * form is valid.
	 */
	public String fieldsErrors(){
		String errori = null;

		// confirmPassword is not checked here for emptiness; an empty confirmation is caught by
		// the mismatch test that follows.
		if(	email.getText().length() < 1
				|| password.getText().length() < 1
				|| nome.getText().length() < 1
				|| cognome.getText().length() < 1
				)
		{
			errori = getActivity().getResources().getString(R.string.registration_validation_fields_empty);
		}else if(!password.getText().toString().equals(confirmPassword.getText().toString())){
			errori = getActivity().getResources().getString(R.string.registration_validation_password_not_match);
		}else{

			if(birthdayDate.getText()!=null && birthdayDate.length()>0){

				// A non-empty birthday that does not parse in ITALIAN_DATEFORMAT returns at once
				// with the wrong-date message.
				Date birthday = DateHelper.textualDate2Date(birthdayDate.getText().toString(), DateHelper.ITALIAN_DATEFORMAT, null);

				if(birthday==null){
					return getActivity().getResources().getString(R.string.registration_validation_wrong_date);
				}

				long bt = DateHelper.date2TimeStamp(new Date());
				long bo = DateHelper.date2TimeStamp(birthday);
				long diff = bt - bo;
				// The timestamp difference is converted with seconds2Years; someone aged 17
				// returns the not-adult message immediately, so the email check is skipped in that
				// case.
				if(DateHelper.seconds2Years(diff)<18)return getActivity().getResources().getString(R.string.registration_validation_not_adult);

			}

			// Reached only when the earlier checks passed, so an invalid email is reported only
			// once the other fields are acceptable.
			if(!validateMail(email.getText().toString()))errori = getActivity().getResources().getString(R.string.registration_validation_invalid_email); 

		}


		return errori;

	}


	/**
	 * Reads the stream line by line and joins the lines with no separator, so "a\nb" becomes "ab";
	 * the stream is closed once the end is reached.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onErrorResponse(VolleyError response) {
		// Hides the progress dialog shown before the request, then reports a network error in a
		// dismiss-only alert.
		Dialog.hide();		

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getActivity().getResources().getString(R.string.registration_error_network))
		.setCancelable(false)
		.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();


	}

	@Override
	public void onResponse(String response) {

		Dialog.hide();
		Gson gson = new Gson();
		Map<String, Object> mapResponse = new HashMap<String, Object>();
		// Parsed into an untyped map, so nested objects come back as maps and JSON numbers as
		// Double.
		mapResponse = gson.fromJson(response.toString(),mapResponse.getClass());

		// Defaults applied before parsing: status 500 with the generic error message, which stay
		// in place when the status is missing or cannot be read.
		responseCode = 500d;

		message = getActivity().getResources().getString(R.string.registration_generic_error);

		try
		{
			// A missing status falls back to 500; a status that is not a number makes the cast
			// throw, and the catch keeps responseCode at 500.
			responseCode = mapResponse.get("response_status")!=null?(Double)mapResponse.get("response_status"):500;
		}
		catch(Exception ex)
		{
			message = getActivity().getResources().getString(R.string.registration_generic_error);
		}

		// A 200 status is rewritten to 401 here, so a successful sign-up goes on through the 401
		// branch, which logs the user in with the same data and finishes in onLoginResponse.
		if(responseCode==200) responseCode=401d;

		if(responseCode==200)
		{

			message = getActivity().getResources().getString(R.string.registration_success);

			final Activity currentActivity = getActivity();

			User currentUser = new User();

			// The user object is nested under "data" then "user" in the reply.
			Map<String, Object> userMap = (Map<String, Object>) ((Map<String, Object>)mapResponse.get("data")).get("user");

			if(userMap!=null)
			{
				currentUser.setActive(1);

				// Each attribute is copied only when its key is present with a non-null value, so
				// absent keys leave the User defaults untouched.
				if(userMap.containsKey("id") && userMap.get("id")!=null)currentUser.setCode(userMap.get("id").toString());
				if(userMap.containsKey("firstname") && userMap.get("firstname")!=null)currentUser.setNome(userMap.get("firstname").toString());
				if(userMap.containsKey("lastname") && userMap.get("lastname")!=null)currentUser.setCognome(userMap.get("lastname").toString());
				if(userMap.containsKey("birthday") && userMap.get("birthday")!=null)currentUser.setBirthday(DateHelper.date2TimeStamp(DateHelper.textualDate2Date(userMap.get("birthday").toString(), DateHelper.ITALIAN_DATEFORMAT,null)));
				if(userMap.containsKey("image") && userMap.get("image")!=null)currentUser.setImage(userMap.get("image").toString());
				if(userMap.containsKey("api_token") && userMap.get("api_token")!=null)currentUser.setAccessToken(userMap.get("api_token").toString());


				currentUser.save();
				// The saved user is made the logged-in user and the cached menu is reset before
				// the welcome screen is opened and this activity is finished.
				UserDao.login(currentUser);
				MenuList.reset();

				Intent intent = new Intent(currentActivity, WelcomeActivity.class);
				startActivity(intent);
				currentActivity.finish();



			}

		}
		else
		{
			// An error text from the server, when one can be read from "data.message", takes the
			// place of the status-based message; any parse failure leaves it empty.
			String responseErrors = "";

			Map<String, Object> userMap;

			try
			{
				userMap = gson.fromJson(mapResponse.get("data").toString(),new HashMap<String, Object>().getClass());
				responseErrors = userMap.get("message").toString();
			}
			catch(Exception ex)
			{
				responseErrors = "";
			}

			// A 401 on sign-up leads straight to logging in: the Facebook path resends the same
			// field map through signFb, and the normal path signs in with the email and password
			// typed in.
			if(responseCode.equals(401d))
			{
				//Passare ai dati di login dell'utente

				if(registrationType==REGISTRATION_TYPE_FACEBOOK)
				{
					ApiDispatcher apiDispatcher = new ApiDispatcher();
					apiDispatcher.signFb(getActivity(), fields, new ApiResponseListener(){
						@Override
						public void onResponse(String response) {
							// Both login paths route their reply to onLoginResponse with a null
							// user; network failures show the login network error.
							onLoginResponse(response, null);
						}}, new ApiErrorListener(){
							@Override
							public void onErrorResponse(VolleyError response) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage(getResources().getString(R.string.login_error_network))
								.setCancelable(false)
								.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
								AlertDialog alert = builder.create();
								alert.show();

							}});
				}
				else
				{
					ApiDispatcher apiDispatcher = new ApiDispatcher();
					apiDispatcher.signIn(getActivity(), email.getText().toString(), password.getText().toString(), new ApiResponseListener(){
						@Override
						public void onResponse(String response) {
							onLoginResponse(response, null);
						}}, new ApiErrorListener(){
							@Override
							public void onErrorResponse(VolleyError response) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage(getResources().getString(R.string.login_error_network))
								.setCancelable(false)
								.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
								AlertDialog alert = builder.create();
								alert.show();

							}});
				}
			}
			else
			{
				// Maps the known statuses 402, 403, 405 and 407 to their messages; any other
				// status keeps the message already set, the generic error by default.
				if(responseCode.equals(402d))
				{
					message = getActivity().getResources().getString(R.string.login_error_402);
				}
				else if(responseCode.equals(403d))
				{	
					message = getActivity().getResources().getString(R.string.registration_error_403);
				}
				else if(responseCode.equals(405d))
				{
					message = getActivity().getResources().getString(R.string.login_error_405);
				}
				else if(responseCode.equals(407d))
				{
					message = getActivity().getResources().getString(R.string.login_error_407);
				}

				// A non-empty server message overrides the message chosen from the status code.
				if(responseErrors!=null && responseErrors.length()>0)message = responseErrors;

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}


		}

	}

	public void onLoginResponse(String response, User user) {
		// Dismisses the dialog shown before the sign-up request, which stays on screen through the
		// follow-up login request.
		Dialog.dismiss();
		Gson gson = new Gson();
		Map<String, Object> mapResponse = new HashMap<String, Object>();
		mapResponse = gson.fromJson(response.toString(),mapResponse.getClass());

		responseCode = 500d;


		try
		{
			// Here a missing status falls back to 405, not 500; if the cast throws, responseCode
			// stays 500 and the message becomes the login 500 text.
			responseCode = mapResponse.get("response_status")!=null?(Double)mapResponse.get("response_status"):405;
		}
		catch(Exception ex)
		{
			message = getActivity().getResources().getString(R.string.login_error_500);
		}

		if(responseCode==200)
		{
			//Imposta dati utente

			Map<String, Object> userMap = (Map<String, Object>) ((Map<String, Object>)mapResponse.get("data")).get("user");

			if(userMap!=null)
			{
				UserDao.getCurrentUser().setActive(1);

				if(userMap.containsKey("id") && userMap.get("id")!=null)UserDao.getCurrentUser().setCode(userMap.get("id").toString());
				if(userMap.containsKey("firstname") && userMap.get("firstname")!=null)UserDao.getCurrentUser().setNome(userMap.get("firstname").toString());
				if(userMap.containsKey("lastname") && userMap.get("lastname")!=null)UserDao.getCurrentUser().setCognome(userMap.get("lastname").toString());

				if(userMap.containsKey("birthday") && userMap.get("birthday")!=null)UserDao.getCurrentUser().setBirthday(DateHelper.date2TimeStamp(DateHelper.textualDate2Date(userMap.get("birthday").toString(), DateHelper.ITALIAN_DATEFORMAT,null)));
				if(userMap.containsKey("image") && userMap.get("image")!=null)UserDao.getCurrentUser().setImage(userMap.get("image").toString());
				if(userMap.containsKey("api_token") && userMap.get("api_token")!=null)UserDao.getCurrentUser().setAccessToken(userMap.get("api_token").toString());

				// Marks the session as remembered, active and not deleted, logs the user in, then
				// saves the record.
				UserDao.currentUser.setRememberMe(true);
				UserDao.currentUser.setActive(1);
				UserDao.currentUser.setDeleted(0);

				UserDao.login(UserDao.getCurrentUser());

				UserDao.currentUser.save();

				MenuList.reset();

			//Passa all'activity successiva

			ApiDispatcher apiDispatcher = new ApiDispatcher();

			List<ApiOperationRequest> apiOperationRequests = new ArrayList<ApiOperationRequest>();

			// Local changes still waiting to be sent; they are pushed first only when the
			// force-push setting is on and the list is not empty.
			apiOperationRequests = SyncronizerManager.getAllPendingChanges();

			if( InternalSettingsDao.getForcePush() && apiOperationRequests!=null && apiOperationRequests.size()>0)
			{

				ApiDispatcher apD = new ApiDispatcher();

				apD.push(getActivity(), apiOperationRequests, new ApiJsonResponseListener() {
					@Override
					public void onResponse(JSONObject response) {

						// After a successful push the last-sync timestamp is set to now plus one
						// and the force-push flag is cleared, so the same changes are not forced
						// out again.
						Long lastSynch = DateHelper.date2TimeStamp(new Date())+1;
						InternalSettingsDao.setLastSync(lastSynch);
						InternalSettingsDao.setForcePush(false);

						Intent intent = null;

						// Chooses the next screen: with no current pregnancy it opens the welcome
						// screen, otherwise it works out a missing expected date and opens the
						// main screen only when that date is at least 1.
						if(PregnancyWheel.getCurrentPregnancy() == null)
						{
							intent = new Intent(getActivity(), WelcomeActivity.class);
						}
						else
						{
							if(PregnancyWheel.getCurrentPregnancy()!=null && PregnancyWheel.getCurrentPregnancy().getExpectedDate()==null)
							{
								try
								{
									// Any failure while computing the expected birth date is
									// ignored, and the check below then sends the user to the
									// welcome screen.
									PregnancyWheel.setCurrentPregnancy(PregnancyHelper.calculateExpectedBirthDate(PregnancyWheel.getCurrentPregnancy()));
								}
								catch(Exception ex)
								{

								}
							}

							if(PregnancyWheel.getCurrentPregnancy()!=null && PregnancyWheel.getCurrentPregnancy().getExpectedDate()!=null && PregnancyWheel.getCurrentPregnancy().getExpectedDate()>=1)
							{
								intent = new Intent(getActivity(), MainActivity.class);
							}
							else
							{
								intent = new Intent(getActivity(), WelcomeActivity.class);
							}
						}

						startActivity(intent);
						getActivity().finish();
					}
				}, new ApiErrorListener() {
					@Override
					public void onErrorResponse(VolleyError response) {

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(getActivity().getString(R.string.login_error_network))
						.setCancelable(false)
						.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();


					}
				});

			}
			else
			{

				apiDispatcher.synch(getActivity(), new ApiJsonResponseListener() {
					@Override
					public void onResponse(JSONObject response) {

						Log.d("ApiDispatcher synch", "response: "+(response!=null?response.toString():""));

						Intent intent = null;

						// Starts from an empty Pregnancy before applying the pulled data, so
						// nothing left from an earlier session survives the sync.
						PregnancyWheel.setCurrentPregnancy(new Pregnancy());

						// Applies the server data to local storage; the screen choice after this
						// mirrors the push branch.
						SyncronizerManager.pull(response);

						if(PregnancyWheel.getCurrentPregnancy() == null)
						{
							intent = new Intent(getActivity(), WelcomeActivity.class);
						}
						else
						{
							if(PregnancyWheel.getCurrentPregnancy()!=null && PregnancyWheel.getCurrentPregnancy().getExpectedDate()==null)
							{
								try
								{
									PregnancyWheel.setCurrentPregnancy(PregnancyHelper.calculateExpectedBirthDate(PregnancyWheel.getCurrentPregnancy()));
								}
								catch(Exception ex)
								{

								}
							}

							if(PregnancyWheel.getCurrentPregnancy()!=null && PregnancyWheel.getCurrentPregnancy().getExpectedDate()!=null && PregnancyWheel.getCurrentPregnancy().getExpectedDate()>=1)
							{
								intent = new Intent(getActivity(), MainActivity.class);
							}
							else
							{
								intent = new Intent(getActivity(), WelcomeActivity.class);
							}
						}

						startActivity(intent);
						getActivity().finish();
					}
				}, new ApiErrorListener() {
					@Override
					public void onErrorResponse(VolleyError response) {

						Log.d("ApiDispatcher synch", "error: "+response.getCause());

						// On a sync failure the current user record is deleted before the network
						// error is shown.
						UserDao.getCurrentUser().delete();

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(getActivity().getString(R.string.login_error_network))
						.setCancelable(false)
						.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();


					}
				});

			}
			}


		}
		else
		{
			if(responseCode.equals(401d))
			{
				message = getActivity().getResources().getString(R.string.login_error_401);
			}
			else if(responseCode.equals(402d))
			{
				// A 402 uses a Facebook-specific message when this registration went through
				// Facebook.
				message = registrationType==REGISTRATION_TYPE_FACEBOOK?getActivity().getResources().getString(R.string.loginfacebook_error_402):getActivity().getResources().getString(R.string.login_error_402);
			}
			else if(responseCode.equals(403d))
			{	
				message = getActivity().getResources().getString(R.string.login_error_403);
			}
			else if(responseCode.equals(405d))
			{
				message = getActivity().getResources().getString(R.string.login_error_405);
			}
			else if(responseCode.equals(407d))
			{
				message = getActivity().getResources().getString(R.string.login_error_407);
			}

			// Shows the chosen message; statuses not listed above keep whatever message was set
			// earlier.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();


		}


	}
}
