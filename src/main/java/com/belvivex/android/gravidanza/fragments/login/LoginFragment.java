/*
 * Runs a login screen that can sign a user in with email and password or with a Facebook profile,
 * and can also request password recovery by email. Each path calls an ApiDispatcher method and
 * passes this fragment as both response and error listener, so every server reply arrives in
 * onResponse or onErrorResponse. A static flag set before the recovery call tells onResponse which
 * kind of reply it is parsing. On a successful sign-in the parsed user goes to UserDao. Pending
 * changes are then pushed or a sync is pulled, and the current pregnancy decides whether
 * WelcomeActivity or MainActivity opens.
 */
package com.belvivex.android.gravidanza.fragments.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives the replies to its own API calls; the click handlers pass current twice, once as
 * response listener and once as error listener.
 */
public class LoginFragment extends Fragment implements ApiResponseListener,
		ApiErrorListener {
	/**
	 * One of these is stored in loginType before each request; onResponse reads it only to choose
	 * the message for a 402 status.
	 */
	public static final int LOGIN_TYPE_NORMAL = 0;
	public static final int LOGIN_TYPE_FACEBOOK = 1;
	/**
	 * Set true just before signPwd and cleared by the next onResponse that sees it. While it is
	 * true, that reply is parsed as a recovery result rather than a login. Being static, it is
	 * shared by every instance of the fragment.
	 */
	private static boolean emailRecoverPassword = false;
	/**
	 * Reset in onCreateView; the ACCEDI event reports the difference between the time of the login
	 * tap and this value, both taken from DateHelper.date2TimeStamp.
	 */
	public static Long timestamp = DateHelper.date2TimeStamp(new Date());
	EditText inTextEmail;
	EditText inTextPassword;
	/**
	 * Built on the login tap with email, password and remember-me; the success branch of
	 * onResponse fills it from the reply and hands it to UserDao.login.
	 */
	User user;
	/**
	 * Error text shown in the failed-login branch; a status code that no branch handles leaves the
	 * value it already had.
	 */
	String message;
	/**
	 * Holds response_status from the reply; Gson reads JSON numbers into a raw Map as Double,
	 * hence the type and comparisons against values such as 401.0.
	 */
	Double responseCode;
	/**
	 * Shown by each request path and dismissed at the top of onResponse and onErrorResponse.
	 */
	ProgressDialog Dialog;
	public int loginType = LOGIN_TYPE_NORMAL;
	/**
	 * Lets the anonymous listeners pass the fragment itself, since inside them this refers to the
	 * listener object.
	 */
	public LoginFragment current;
	/**
	 * Form fields for signFb. The map is a field and is never cleared, so an entry put by an
	 * earlier profile stays unless a later one overwrites it.
	 */
	Map<String, String> userInformations = new HashMap<String, String>();

	/**
	 * Refills both fields from the stored registration user each time the fragment resumes,
	 * overwriting anything typed before the pause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		User userRegistered = UserDao.getRegistrationUser();
		if (userRegistered != null) {
			inTextEmail.setText(userRegistered.getEmail());
			inTextPassword.setText(userRegistered.getPassword());
		}
	}

	ImageView uiIvBtBack;

	/**
	 * Inflates the layout, applies the bold italic font, prefills the fields, and wires four
	 * handlers: password recovery, email login, Facebook login and back.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		current = this;
		// Restarts the interval that the ACCEDI event measures.
		timestamp = DateHelper.date2TimeStamp(new Date());
		View view = inflater.inflate(R.layout.fragment_login_access, container,
				false);
		TextView tx_accedi = (TextView) view.findViewById(R.id.tx_access);
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/latobolditalic.ttf");
		tx_accedi.setTypeface(face);
		final TextView tx_forgotten_password = (TextView) view
				.findViewById(R.id.tx_forgotten_password);
		inTextEmail = (EditText) view.findViewById(R.id.in_email);
		inTextPassword = (EditText) view.findViewById(R.id.in_password);
		User userRegistered = UserDao.getRegistrationUser();
		if (userRegistered != null) {
			inTextEmail.setText(userRegistered.getEmail());
			inTextPassword.setText(userRegistered.getPassword());
		}

		// Opens a dialog with an email field; its OK button starts the recovery request.
		tx_forgotten_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						getActivity());

				alert.setTitle(getActivity().getString(
						R.string.recover_password_title));

				// Set an EditText view to get user input
				final EditText input = new EditText(getActivity());
				input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				alert.setView(input);

				alert.setPositiveButton(getActivity().getResources()
						.getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Set before signPwd so that the reply, which arrives in
								// onResponse, is handled as a recovery result.
								emailRecoverPassword = true;
								ApiDispatcher ad = new ApiDispatcher();
								// Reuses the stored registration user if there is one, otherwise
								// makes a new one with active and deleted set to 0; either way the
								// typed address becomes its email and it is saved before the
								// request goes out.
								User recoverUser = UserDao
										.getRegistrationUser();
								if (recoverUser == null) {
									recoverUser = new User();
									recoverUser.setActive(0);
									recoverUser.setDeleted(0);
								}
								recoverUser.setEmail(input.getText().toString());
								recoverUser.save();
								// The progress dialog is created right after this call; whichever
								// callback handles the reply dismisses it.
								ad.signPwd(getActivity(), input.getText()
										.toString(), current, current);
								Dialog = new ProgressDialog(getActivity());
								Dialog.setMessage(getActivity().getResources()
										.getString(R.string.login_loading));
								Dialog.setCancelable(false);
								Dialog.show();

								Analytics.logEvent(getActivity(),
										"RECUPERA_PASSWORD", "1", null, null);
							}
						});

				alert.setNegativeButton(getActivity()
						.getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
				alert.setMessage(getActivity().getResources().getString(
						R.string.recover_password_message));
				alert.show();

			}
		});

		tx_forgotten_password.setTypeface(face);
		// ORs in the underline flag so the paint flags already set are kept.
		tx_forgotten_password.setPaintFlags(tx_forgotten_password
				.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		TextView txAccedi = (TextView) view.findViewById(R.id.tx_btn_accedi);
		txAccedi.setTypeface(face);
		RelativeLayout btAccedi = (RelativeLayout) view
				.findViewById(R.id.bt_accedi);
		btAccedi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				loginType = LOGIN_TYPE_NORMAL;
				user = new User();
				// The views are looked up again through getView() and each is null-checked, so a
				// missing checkbox leaves rememberMe false and a missing field counts as empty.
				EditText inEmail = (EditText) getView().findViewById(
						R.id.in_email);
				EditText inPassword = (EditText) getView().findViewById(
						R.id.in_password);
				CheckBox ckRememberMe = (CheckBox) getView().findViewById(
						R.id.ck_ricordatidime);
				user.setRememberMe(false);
				if (ckRememberMe != null) {
					user.setRememberMe(ckRememberMe.isChecked());
				}
				String username = "";
				if (inEmail != null && inEmail.getText() != null) {
					username = inEmail.getText().toString();
				}
				String password = "";
				if (inPassword != null && inPassword.getText() != null) {
					password = inPassword.getText().toString();
				}
				// The product is below 1 only when a length is zero. For example, a 12-character
				// email with an empty password gives 12 * 0 = 0, so the missing-credentials alert
				// shows instead of a request.
				if ((username.length() * password.length()) < 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setMessage(
							getActivity().getResources().getString(
									R.string.login_no_username_password))
							.setCancelable(false)
							.setPositiveButton(
									getActivity().getResources().getString(
											R.string.button_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();

										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				} else {
					// Email and password are kept on user now because the success branch of
					// onResponse stores this same object and copies only the server fields into
					// it.
					user.setEmail(username);
					user.setPassword(password);
					Dialog = new ProgressDialog(getActivity());
					Dialog.setMessage(getActivity().getResources().getString(
							R.string.login_loading));
					Dialog.setCancelable(false);
					Dialog.show();
					ApiDispatcher ad = new ApiDispatcher();
					ad.signIn(getActivity(), username, password, current,
							current);

					// The third argument is the timestamp difference since onCreateView, turned
					// into a string by concatenation with an empty string.
					com.belvivex.android.gravidanza.model.utils.Analytics.logEvent(getActivity(), "ACCEDI", "1", ""
							+ (DateHelper.date2TimeStamp(new Date()) - timestamp),
							null);

				}

			}
		});
		ImageButton btAccediFacebook = (ImageButton) view
				.findViewById(R.id.bt_accedi_facebook);

		btAccediFacebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Set first so that a 402 reply shows the Facebook-specific message.
				loginType = LOGIN_TYPE_FACEBOOK;
				Log.d("facebook", "facebook login");
				// Casts the host activity to LoginActivity to reach its SimpleFacebook instance;
				// the cast throws if the fragment sits in any other activity.
				final SimpleFacebook s = ((LoginActivity) getActivity()).mSimpleFacebook;
				// login listener
				final OnLoginListener onLoginListener = new OnLoginListener() {

					// The failure, exception, thinking and refused-permission callbacks are empty,
					// so those outcomes show nothing and no request is sent.
					@Override
					public void onFail(String reason) {
					}

					@Override
					public void onException(Throwable throwable) {
					}

					@Override
					public void onThinking() {
					}

					// Once the Facebook login completes, shows the progress dialog and asks for
					// the profile; the sign-in request is sent only from the profile callback.
					@Override
					public void onLogin() {
						Log.i("facebook-login", "Logged in");
						Dialog = new ProgressDialog(getActivity());
						Dialog.setMessage(getActivity().getResources()
								.getString(R.string.login_loading));
						Dialog.setCancelable(false);
						Dialog.show();
						OnProfileListener listener = new OnProfileListener() {

							@Override
							public void onComplete(Profile response) {
								Calendar cal;
								String mese = null, anno = null, giorno = null;
								cal = new GregorianCalendar();
								if (response.getBirthday() != null) {
									// The format is chosen by string length: 4 characters is a
									// year alone, 5 is MM/dd and 10 is MM/dd/yyyy. For example,
									// 03/07/1985 yields month 3, day 7 and year 1985. Any other
									// length adds no birth fields.
									switch (response.getBirthday().length()) {
									case 4:
										anno = response.getBirthday();
										break;

									case 5:
										cal.setTime(DateHelper
												.textualDate2Date(
														response.getBirthday(),
														"MM/dd", null));
										// Calendar.MONTH counts from zero, so March is read as 2
										// and stored as 3.
										mese = ""
												+ (cal.get(GregorianCalendar.MONTH) + 1);
										giorno = ""
												+ cal.get(GregorianCalendar.DAY_OF_MONTH);
										break;

									case 10:
										cal.setTime(DateHelper
												.textualDate2Date(
														response.getBirthday(),
														"MM/dd/yyyy", null));
										mese = ""
												+ (cal.get(GregorianCalendar.MONTH) + 1);
										giorno = ""
												+ cal.get(GregorianCalendar.DAY_OF_MONTH);
										anno = ""
												+ cal.get(GregorianCalendar.YEAR);
										break;
									}
								}
								userInformations.put("fb_id", response.getId());
								// Sends the current session access token alongside the profile id.
								userInformations.put("token_fb", s.getSession()
										.getAccessToken());
								userInformations.put("email",
										response.getEmail());
								userInformations.put("first_name",
										response.getFirstName());
								userInformations.put("last_name",
										response.getLastName());
								userInformations.put("gender",
										response.getGender());

								// Only the birth parts that were found are added to the map.
								if (giorno != null) {
									userInformations.put("birthDay", giorno);
								}
								if (mese != null) {
									userInformations.put("birthMonth", mese);
								}
								if (anno != null) {
									userInformations.put("birthYear", anno);
								}
								// These fixed registration form, privacy and terms values go with
								// every Facebook sign-in.
								userInformations.put("registration_form", "true");
								userInformations.put("privacy", "1");
								userInformations.put("tos", "1");
								ApiDispatcher ad = new ApiDispatcher();
								ad.signFb(getActivity(), userInformations,
										current, current);

								Analytics.logEvent(getActivity(),
										"FACEBOOK_LOGIN", "step2", null, null);

							}

						};

						// The profile arrives asynchronously, and onComplete above then builds and
						// sends the request.
						s.getProfile(listener);

					}

					@Override
					public void onNotAcceptingPermissions(Permission.Type type) {
					}

				};
				((LoginActivity) getActivity()).mSimpleFacebook
						.login(onLoginListener);

			}
		});

		uiIvBtBack = (ImageView) view.findViewById(R.id.bt_prev);

		// Opens the tutorial through the activity, then finishes it so the login screen is removed
		// from the back stack.
		uiIvBtBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				((LoginActivity) getActivity()).goTo(LoginTutorialActivity.class);
				getActivity().finish();

			}
		});

		return view;
	}

	/**
	 * Handles a network-level failure of any of the three requests with a single generic network
	 * message after closing the progress dialog.
	 */
	@Override
	public void onErrorResponse(VolleyError response) {
		Dialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String message = getActivity().getResources().getString(
				R.string.login_error_network);

		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(
						getActivity().getResources()
								.getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Parses the JSON reply into a raw map and branches on emailRecoverPassword. Recovery replies
	 * only show a success or error alert. Login replies either store the user and sync, or show an
	 * error chosen by status code.
	 */
	@Override
	public void onResponse(String response) {
		Dialog.dismiss();
		Gson gson = new Gson();
		if (emailRecoverPassword) {
			// Cleared at once so the next reply is parsed as a login.
			emailRecoverPassword = false;
			Map<String, Object> m = new HashMap<String, Object>();
			// Passing the class of a raw HashMap makes Gson build nested maps and read every
			// number as Double.
			Map<String, Object> parsed = gson.fromJson(response.toString(),
					m.getClass());
			// 500 remains if the cast below throws, and a missing response_status becomes 405; in
			// this branch every value other than 200 shows the same recovery error.
			responseCode = 500.0;

			try {
				// A status that is not numeric makes the Double cast throw, so the catch sets the
				// 500 message while responseCode stays 500.
				responseCode = ((Double) parsed.get("response_status") != null) ? (Double) parsed
						.get("response_status") : 405.0;
			} catch (Exception E1) {
				message = getActivity().getResources().getString(
						R.string.login_error_500);
			}
			if (responseCode.doubleValue() == 200) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				String message = getActivity().getString(
						R.string.recover_password_ok_message);

				builder.setMessage(message).setCancelable(false)
						.setPositiveButton(
								getActivity().getResources().getString(
										R.string.button_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				AlertDialog alert = builder.create();
				alert.show();

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				String message = getActivity().getString(
						R.string.recover_password_error_message);

				builder.setMessage(message).setCancelable(false)
						.setPositiveButton(
								getActivity().getResources().getString(
										R.string.button_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				AlertDialog alert = builder.create();
				alert.show();

			}
		} else {
			// The Facebook path does not build user before sending, so an empty one is created if
			// none exists to receive the server data.
			if (user == null) {
				user = new User();
			}
			Map<String, Object> m = new HashMap<String, Object>();
			Map<String, Object> parsed = gson.fromJson(response.toString(),
					m.getClass());
			responseCode = 500.0;
			try {
				responseCode = ((Double) parsed.get("response_status") != null) ? (Double) parsed
						.get("response_status") : 405.0;
			} catch (Exception E1) {
				message = getActivity().getResources().getString(
						R.string.login_error_500);
			}
			if (responseCode.doubleValue() == 200) {

				// The local map named user shadows the field, so the field is reached through
				// this.user below.
				Map<String, Object> ResponseData = (Map<String, Object>) parsed
						.get("data");
				Map<String, Object> user = (Map<String, Object>) ResponseData
						.get("user");
				if (user != null) {
					// Login status
					this.user.setActive(1);
					if (user.containsKey("id") && user.get("id") != null) {
						this.user.setCode(user.get("id").toString());
					}
					if (user.containsKey("firstname")
							&& user.get("firstname") != null) {
						this.user.setNome(user.get("firstname").toString());
					}
					if (user.containsKey("lastname")
							&& user.get("lastname") != null) {
						this.user.setCognome(user.get("lastname").toString());
					}
					if (user.containsKey("birthday")
							&& user.get("birthday") != null) {
						// The birthday string is read with DateHelper's Italian date format and
						// stored as a timestamp.
						this.user
								.setBirthday(DateHelper
										.date2TimeStamp(DateHelper
												.textualDate2Date(
														user.get("birthday")
																.toString(),
														DateHelper.ITALIAN_DATEFORMAT,
														null)));
					}
					if (user.containsKey("image") && user.get("image") != null) {
						this.user.setImage(user.get("image").toString());
					}
					if (user.containsKey("api_token")
							&& user.get("api_token") != null) {
						this.user
								.setAccessToken(user.get("api_token").toString());
					}
					// Resets the menu, then hands the filled user to UserDao.login before either
					// sync path starts.
					MenuList.reset();
					UserDao.login(this.user);

					ApiDispatcher ad = new ApiDispatcher();
					List<ApiOperationRequest> requestOperation = new ArrayList<ApiOperationRequest>();
					// The empty list made above is replaced by the pending changes, which may be
					// null.
					requestOperation = SyncronizerManager
							.getAllPendingChanges();
					// Push is used only when the force-push setting is on and at least one change
					// is pending; otherwise a synch request is sent.
					if (InternalSettingsDao.getForcePush()
							&& requestOperation != null
							&& requestOperation.size() > 0) {
						ApiDispatcher apD = new ApiDispatcher();
						apD.push(getActivity(), requestOperation,
								new ApiJsonResponseListener() {

									@Override
									public void onResponse(JSONObject response) {
										// The last-sync value is set one unit past now. Force push
										// is switched off, so later logins take the synch path
										// until the flag is set again.
										Long updateTime = DateHelper
												.date2TimeStamp(new Date()) + 1;
										InternalSettingsDao
												.setLastSync(updateTime);
										InternalSettingsDao
												.setForcePush(false);
										Intent intent;
										// No current pregnancy leads to WelcomeActivity. A
										// pregnancy without an expected date gets one computed,
										// and any exception there is ignored. If the date is still
										// null or below 1, WelcomeActivity opens; otherwise
										// MainActivity does.
										if (PregnancyWheel
												.getCurrentPregnancy() == null) {
											intent = new Intent(
													getActivity(),
													WelcomeActivity.class);

										} else {
											if (PregnancyWheel
													.getCurrentPregnancy()
													.getExpectedDate() == null) {
												try {
													PregnancyWheel
															.setCurrentPregnancy(PregnancyHelper
																	.calculateExpectedBirthDate(PregnancyWheel
																			.getCurrentPregnancy()));
												} catch (Exception e) {
												}
											}
											if (PregnancyWheel
													.getCurrentPregnancy() == null
													|| PregnancyWheel
															.getCurrentPregnancy()
															.getExpectedDate() == null
													|| PregnancyWheel
															.getCurrentPregnancy()
															.getExpectedDate() < 1) {
												intent = new Intent(
														getActivity(),
														WelcomeActivity.class);
											} else {
												intent = new Intent(
														getActivity(),
														MainActivity.class);
											}

										}
										// The login activity finishes after starting the next
										// screen.
										startActivity(intent);
										getActivity().finish();
									}
								}, new ApiErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError response) {

										// A push failure shows the network alert and leaves the
										// force-push setting on, since it is cleared only in the
										// success callback.
										AlertDialog.Builder builder = new AlertDialog.Builder(
												getActivity());
										String message = getActivity()
												.getString(
														R.string.login_error_network);

										builder.setMessage(message)
												.setCancelable(false)
												.setPositiveButton(
														getActivity()
																.getResources()
																.getString(
																		R.string.button_ok),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog.cancel();
															}
														});

										AlertDialog alert = builder.create();
										alert.show();

									}

								});

					} else {
						// Requests a sync for the user just stored, routing to the next screen on
						// success.
						ad.synch(getActivity(), new ApiJsonResponseListener() {

							@Override
							public void onResponse(JSONObject response) {

								// logging
								Log.d("ApiDispatcher synch",
										"response: "
												+ (response != null ? response
														.toString() : ""));
								// logging end
								PregnancyWheel.setCurrentPregnancy(new Pregnancy());
								SyncronizerManager.pull(response);
								Intent intent;
								if (PregnancyWheel.getCurrentPregnancy() == null) {
									intent = new Intent(getActivity(),
											WelcomeActivity.class);

								} else {
									if (PregnancyWheel.getCurrentPregnancy()
											.getExpectedDate() == null) {
										try {
											PregnancyWheel
											.setCurrentPregnancy(PregnancyHelper
													.calculateExpectedBirthDate(PregnancyWheel.getCurrentPregnancy()));
										} catch (Exception e) {
										}
									}
									if (PregnancyWheel.getCurrentPregnancy() == null
											|| PregnancyWheel.getCurrentPregnancy().getExpectedDate() == null
											|| PregnancyWheel.getCurrentPregnancy().getExpectedDate() < 1) {
										intent = new Intent(getActivity(),
												WelcomeActivity.class);
									} else {
										intent = new Intent(getActivity(),
												MainActivity.class);
									}

								}
								startActivity(intent);
								getActivity().finish();
							}

						}, new ApiErrorListener() {

							@Override
							public void onErrorResponse(VolleyError response) {
								// logging the error
								Log.d("ApiDispatcher synch",
										"error: " + response.getCause());
								// Deletes the user returned by UserDao.getCurrentUser before
								// showing the network alert, so a failed synch does not keep that
								// stored user.
								UserDao.getCurrentUser().delete();

								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								String message = getActivity().getString(
										R.string.login_error_network);

								builder.setMessage(message)
										.setCancelable(false)
										.setPositiveButton(
												getActivity()
														.getResources()
														.getString(
																R.string.button_ok),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});

								AlertDialog alert = builder.create();
								alert.show();

							}

						});
					}
				}
			} else {
				// Maps known status codes to messages, and 402 also depends on loginType. For a
				// code such as 500 none matches, so message keeps the value it already had, such
				// as the 500 text set by the catch above.
				if (responseCode.equals(401.0)) {
					message = getActivity().getResources().getString(
							R.string.login_error_401);
				} else if (responseCode.equals(402.0)) {

					message = (loginType == LOGIN_TYPE_FACEBOOK) ? getActivity()
							.getResources().getString(
									R.string.loginfacebook_error_402)
							: getActivity().getResources().getString(
									R.string.login_error_402);

				} else if (responseCode.equals(403.0)) {
					message = getActivity().getResources().getString(
							R.string.login_error_403);
				} else if (responseCode.equals(405.0)) {
					message = getActivity().getResources().getString(
							R.string.login_error_405);
				} else if (responseCode.equals(407.0)) {
					message = getActivity().getResources().getString(
							R.string.login_error_407);
				}
				// The same alert shows whichever message was chosen; closing it leaves the user on
				// the login screen to try again.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(
								getActivity().getResources().getString(
										R.string.button_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
}
