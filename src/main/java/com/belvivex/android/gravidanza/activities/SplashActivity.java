/*
 * Acts as the launch screen. On creation it installs bundled content once, runs migrations,
 * applies a one-time text patch, optionally uploads a copy of the local database, configures
 * Facebook login and asks for a single network location fix. It then makes sure an installation
 * token exists. After a short delay it registers for push messages and either sends pending local
 * changes or pulls a synch from the server. However the network calls end, loadActivityToLaunch
 * fills activityToLaunch from login and pregnancy state, and only then is that screen started and
 * the splash finished.
 */
package com.belvivex.android.gravidanza.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivity;
import com.belvivex.android.gravidanza.activities.login.LoginTutorialActivity;
import com.belvivex.android.gravidanza.activities.login.LoginWebActivity;
import com.belvivex.android.gravidanza.model.api.ApiDispatcher;
import com.belvivex.android.gravidanza.model.api.ApiErrorListener;
import com.belvivex.android.gravidanza.model.api.ApiJsonResponseListener;
import com.belvivex.android.gravidanza.model.api.ApiResponseListener;
import com.belvivex.android.gravidanza.model.api.SyncronizerManager;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationRequest;
import com.belvivex.android.gravidanza.model.api.multipart.HttpMultipartDispatcher;
import com.belvivex.android.gravidanza.model.api.multipart.HttpMultipartRequestBean;
import com.belvivex.android.gravidanza.model.api.multipart.HttpMultipartRequestFile;
import com.belvivex.android.gravidanza.model.api.multipart.HttpMultipartResponseBean;
import com.belvivex.android.gravidanza.model.api.multipart.MultipartErrorListener;
import com.belvivex.android.gravidanza.model.api.multipart.MultipartResponseListener;
import com.belvivex.android.gravidanza.model.db.dao.AdviceDao;
import com.belvivex.android.gravidanza.model.db.dao.ArticleDao;
import com.belvivex.android.gravidanza.model.db.dao.DoubtDao;
import com.belvivex.android.gravidanza.model.db.dao.HospitalDao;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.dao.NameDao;
import com.belvivex.android.gravidanza.model.db.dao.NotegiornataDao;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;
import com.belvivex.android.gravidanza.model.db.vo.DoubtResponse;
import com.belvivex.android.gravidanza.model.db.vo.InternalSettings;
import com.belvivex.android.gravidanza.model.db.vo.Lastlocation;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;
import com.belvivex.android.gravidanza.support.MigrationManager;
import com.belvivex.android.gravidanza.support.StaticDB;
import com.belvivex.android.gravidanza.support.db.GravidanzaDbHelper;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the JSON response and error listener interfaces so the activity itself can be handed
 * to push and synch as the callback that ends the splash.
 */
public class SplashActivity extends ActionBarActivity implements
		ApiJsonResponseListener, ApiErrorListener {

	private int delay_millisec = 1200;
	/**
	 * Milliseconds postInstallationToken waits before starting push registration and
	 * synchronisation.
	 */
	private int delay_pre_load = 1000;
	/**
	 * Assigned to this activity in onCreate; the handlers, listeners and intents use it as their
	 * Context.
	 */
	private Context context;
	/**
	 * Target screen chosen by loadActivityToLaunch. That call must fill it before any Intent is
	 * built from it, otherwise it is still null.
	 */
	private Class activityToLaunch;
	public static SharedPreferences sharedPreferences;
	/**
	 * Same instance as context, used where the activity itself is needed, such as finish() and the
	 * API calls that take a listener.
	 */
	private SplashActivity current;
	ProgressDialog Dialog;

	/**
	 * Decides the next screen from login and pregnancy state without starting it. Callers run it
	 * right before building the Intent, so the choice reflects any data just pulled from the
	 * server.
	 */
	private void loadActivityToLaunch() {
		if (UserDao.isLogged()) {
			// Welcome setup is needed when no pregnancy exists, either date is missing, or the two
			// dates add up to less than 1; for example a start of 0 and an expected date of 0 sum
			// to 0, which counts as unset.
			if (PregnancyWheel.getCurrentPregnancy() == null
					|| (PregnancyWheel.getCurrentPregnancy()
							.getStartPregnancyDate() == null)
					|| (PregnancyWheel.getCurrentPregnancy().getExpectedDate() == null)
					|| PregnancyWheel.getCurrentPregnancy()
							.getStartPregnancyDate()
							+ PregnancyWheel.getCurrentPregnancy()
									.getExpectedDate() < 1) {
				Analytics.logEvent(this, "AVVIO", "welcome", null, null);
				this.activityToLaunch = WelcomeActivity.class;
			} else {
				// Calculation method 1 also needs the last ultrasound weeks and days and an
				// ultrasound date of at least 1 before the home screen can open; otherwise setup
				// is shown again.
				if ((PregnancyWheel.getCurrentPregnancy()
						.getBirthDateCalculationMethod() != null)
						&& (PregnancyWheel.getCurrentPregnancy()
								.getBirthDateCalculationMethod().equals(1))) {
					if (null == PregnancyWheel.getCurrentPregnancy()
							.lastEcographyEpocWeeks
							|| null == PregnancyWheel.getCurrentPregnancy()
									.lastEcographyEpocDays
							|| (PregnancyWheel.getCurrentPregnancy()
									.getLastEcographyDate() == null)
							|| (PregnancyWheel.getCurrentPregnancy()
									.getLastEcographyDate() < 1)) {
						this.activityToLaunch = WelcomeActivity.class;
					} else {
						this.activityToLaunch = MainActivity.class;
					}
				} else {

					Analytics.logEvent(this, "AVVIO", "home", null, null);
					this.activityToLaunch = MainActivity.class;
				}

			}

		} else {

			Analytics.logEvent(this, "AVVIO", "login", null, null);
			// Users who are not logged in go to the tutorial when native registration is on, or to
			// the web login otherwise.
			if (LoginWebActivity.useNativeRegistration()) {
				this.activityToLaunch = LoginTutorialActivity.class;
			} else {
				this.activityToLaunch = LoginWebActivity.class;
			}
		}
	}

	// Chooses the next screen, starts it and closes the splash.
	private void startActivityToLaunch() {
		loadActivityToLaunch();
		startActivity(new Intent(context, activityToLaunch));
		current.finish();
	}

	GoogleCloudMessaging gcm;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	String pushNotificationId;

	/**
	 * Returns true only when Play services report code 0, success. For any other code it returns
	 * false and, if the user can fix the problem, shows the platform's error dialog tagged with
	 * the request code.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != 0) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = current = SplashActivity.this;
		Analytics.logScreen("Splashscreen");
	
		// Facebook permissions requested at login, passed into the configuration built below.
		Permission[] permissions = new Permission[] { 
				Permission.EMAIL, 
				Permission.PUBLIC_PROFILE,
				Permission.USER_ABOUT_ME,
				Permission.USER_BIRTHDAY};

		// Bundled tables are installed once. The flag is set only after all six installs, so if
		// one throws, all of them run again on the next launch.
		if (!InternalSettingsDao.getInstalledData()) {
			DoubtDao.installData(this.getApplication());
			HospitalDao.installData(this.getApplication());
			NameDao.installData(this.getApplication());
			AdviceDao.installData(this.getApplication());
			NotegiornataDao.installData(this.getApplication());
			ArticleDao.installData(this.getApplication());
			InternalSettingsDao.setInstalledData();

		}

		// Migration, the content patch and the backup run before the layout is set, so their
		// database work happens before the splash is drawn.
		checkOldVersion();

		// Set up Simple Facebook
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
				.setAppId(getResources().getString(R.string.facebook_app_id))
				.setNamespace(
						getResources().getString(R.string.facebook_namespace))
				.setPermissions(permissions).build();
		SimpleFacebook.setConfiguration(configuration);

		setContentView(R.layout.activity_splash);
		 getSupportActionBar().hide();

		// nested scheduling

		InternalSettings is = InternalSettingsDao.getInstallationToken();

		// A missing or empty stored token triggers a server request for a new one. Success,
		// failure and a parse error all still reach postInstallationToken, so startup always goes
		// on.
		if ((is == null)
				|| (is.getSettingValue() == null || is.getSettingValue()
						.length() < 1)) {

			ApiDispatcher ad = new ApiDispatcher();

			ad.getInstallationToken(this, new ApiResponseListener() {

				@Override
				public void onResponse(String response) {

					try {
						// Expects a body shaped like {"data":{"installation_token":"..."}}; any
						// other shape throws, the exception is swallowed, and no token is stored.
						JSONObject jo = new JSONObject(response);
						String installationToken = jo.getJSONObject("data")
								.getString("installation_token");
						InternalSettingsDao
								.setInstallationToken(installationToken);

					} catch (Exception e) {

					}
					postInstallationToken();

				}
			}, new ApiErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("error", "error when generating installation token");
					postInstallationToken();
				}
			});

		} else {
			postInstallationToken();
		}
		
		 LocationManager locationManager = (LocationManager)
	                getSystemService(Context.LOCATION_SERVICE);
	         
	        // Define a listener that responds to location updates
	        LocationListener locationListener = new LocationListener() {
	            @Override
	            public void onLocationChanged(Location location) {
	               // Stores the first fix in the shared last-location record and then unregisters
	               // itself, so only one reading is saved per launch.
	               Lastlocation.getLastLocation().setLat(location.getLatitude());
	               Lastlocation.getLastLocation().setLon(location.getLongitude());
	        		Lastlocation.saveLastLocation();
	               locationManager.removeUpdates(this);
	            }

	            @Override
	            public void onStatusChanged(String provider, int status, Bundle extras) {}
	            @Override
	            public void onProviderEnabled(String provider) {}
	            @Override
	            public void onProviderDisabled(String provider) {}
	          };
	 
	        // A minimum time and distance of zero ask for an update as soon as the network
	        // provider has any fix; the listener's own removal stops the ones after it.
	        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so no items appear; the action bar is hidden in
		// onCreate in any case.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public void postInstallationToken() {

		// The Handler posts to the thread that calls this method, which is the main thread from
		// onCreate or a Volley callback. The block runs after delay_pre_load ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				InternalSettings is = InternalSettingsDao
						.getInstallationToken();
				// Push registration needs a non-empty installation token, available Play services
				// and no stored push id. Without a token the step is skipped for this launch,
				// while synchronisation below still runs.
				if ((is != null) && (is.getSettingValue() != null)
						&& (is.getSettingValue().length() > 0)) {

					if(checkPlayServices()){
						  gcm = GoogleCloudMessaging.getInstance(current);
						  pushNotificationId = InternalSettingsDao.getNotificationPushId();
						  if(pushNotificationId==null||pushNotificationId.length()<1){	
							  registerInBackground();	
						  }
					}
				}

				// Logged-out users skip synchronisation and are routed straight away.
				if (UserDao.isLogged()) {
					InternalSettingsDao.getFirstRunning();
					ApiDispatcher ad = new ApiDispatcher();

					List<ApiOperationRequest> syncs = SyncronizerManager
							.getAllPendingChanges();
					// A logged-in user without an access token gets no push or synch and goes
					// straight to the next activity.
					if (UserDao.getCurrentUser() != null
							&& UserDao.getCurrentUser().getAccessToken() != null
							&& UserDao.getCurrentUser().getAccessToken()
									.length() > 0) {
						// Pending local changes are pushed first, with this activity as the
						// success listener, so onResponse pulls and routes. A failed push routes
						// at once without pulling. With nothing pending, synch uses this activity
						// for both outcomes.
						if ((syncs != null) && (syncs.size() >= 1)) {

							ad.push(current, syncs, current, new ApiErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									startActivityToLaunch();
								}
							});

						} else {
							ad.synch(current, current, current);
						}

					} else {
						startActivityToLaunch();
					}
				} else {
					startActivityToLaunch();
				}

			}
		}, delay_pre_load);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				data.getStringExtra("extra_facebook_access_token");

			} else {
				data.getStringExtra("extra_error_message");
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A failed request that was given this activity as its error listener ends here. The
		// target is chosen without pulling anything, started 100 ms later, and the splash then
		// finishes.
		loadActivityToLaunch();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(context, activityToLaunch);
				startActivity(intent);
				((ActionBarActivity) context).finish();
			}
		}, 100);

	}

	@Override
	public void onResponse(JSONObject response) {
		if (response != null) {
			response.toString();
		}

		// Merges the server reply into local data before loadActivityToLaunch, so routing sees
		// pregnancy data that may have just arrived. The start is then deferred 100 ms, as on the
		// error path.
		SyncronizerManager.pull(response);
		loadActivityToLaunch();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(context, activityToLaunch);
				startActivity(intent);
				((ActionBarActivity) context).finish();
			}
		}, 100);

	}
	
	
	/**
	 * gcm.register is a blocking network call, so it runs in doInBackground, and the backend save
	 * is started from that worker thread. An IOException is swallowed, which leaves
	 * pushNotificationId as it was and skips the backend call.
	 */
	private void registerInBackground() {
		   new AsyncTask<Void, Void, String>() {
			      @Override
					protected String doInBackground(Void... params) {
				         String msg = "";
				         try {
					            if (gcm == null) {
					               gcm = GoogleCloudMessaging.getInstance(context);
					            }
					            // The sender id comes from a string resource. The returned
					            // registration id is kept in the field, where
					            // sendRegistrationIdToBackend reads it.
					            pushNotificationId = gcm.register(current.getResources().getString(R.string.pushnotification_application_id));
					            msg = "Device registered, registration ID=" + pushNotificationId;
					            sendRegistrationIdToBackend();
					         } 
				         catch (IOException ex) {
					         }
				         return msg;
				      }

				      @Override
					protected void onPostExecute(String msg) {
				      }
				   }.execute(null, null, null);
		      
   }
	
	
	
	/**
	 * Sends the registration id held in pushNotificationId, so it must run after that field is
	 * set. Neither callback records the outcome.
	 */
	private void sendRegistrationIdToBackend() {
		ApiDispatcher apiDispatcher = new ApiDispatcher();
		apiDispatcher.notificationsSaveToken(current, pushNotificationId, new ApiResponseListener() {

			@Override
			public void onResponse(String response) {
				//ok, token saved
				
			}
		}, new ApiErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				//the token was not saved
				
			}
		});
	   }
	

	// Runs pending migrations, patches old content and, if still needed,
	// copies the old database and uploads it as a backup

	public void checkOldVersion() {
		
		// MigrationManager runs only while the general upgrade flag is unset.
		if(!InternalSettingsDao.isUpgraded())
		{
			MigrationManager.migrate(current);
		}
			
		// The version 22 patch rewrites doubt answers with code "4" whose text contains the
		// matched phrase. The new text contains that phrase too, so the version flag is what stops
		// the rewrite from repeating on each launch. That flag is set after the loop whether or
		// not anything matched.
		if (!InternalSettingsDao.isUpgraded(22)) {
			List<DoubtResponse> dlist = DoubtResponse.find(DoubtResponse.class,
					"doubt_code = ?", "4");
			if (dlist != null) {
				for (DoubtResponse dr : dlist) {
					if (dr != null
							&& dr.getResponse() != null
							&& dr.getResponse()
									.contains(
											"recarsi in ospedale o contattare il proprio medico quando")) {
						String newstr = "Solitamente si individua il momento di andare in ospedale quando le contrazioni si fanno frequenti e regolari.<br />"
								+ "La frequenza misura l'intervallo di tempo tra una contrazione e quella successiva mentre la durata misura l'intervallo temporale tra l'inizio e la fine di una stessa contrazione.<br />"
								+ "L'indicazione di massima consiste nel considerare le contrazioni regolari quando hanno una frequenza di 5 minuti e hanno almeno una durata di 40-50 secondi circa. <br /><br />"
								+ "Si ricorda, comunque, che il monitoraggio delle contrazioni non rappresenta l'elemento unico e discriminante per decidere di recarsi in ospedale.<br />"
								+ "Schematicamente potremmo evidenziare alcuni possibili segnali: <br />"
								+ "- alla prima gravidanza due ore di contrazioni regolari <br />- se non si è al primo figlio un'ora di contrazioni regolari<br />"
								+ "- rottura delle membrane<br />- perdita del liquido amniotico. Molto spesso il sacco non si rompe in modo improvviso ma cadono delle gocce poco alla volta. "
								+ "Se si dovesse sospetterare la rottura del sacco amniotico, recarsi subito in ospedale in quanto bisogna monitorare il rischio di infezione.<br />"
								+ "- perdite ematiche rosso vivo, simil mestruazioni<br />- si avvertono meno di 10 movimenti fetali nell'arco della giornata<br /><br /> "
								+ "In ogni caso è buona norma seguire il principio di <b>recarsi in ospedale o contattare il proprio medico quando il rimanere in casa crea un forte disagio</b>;"
								+ " alternativamente è possibile gestire il travaglio a domicilio seguite da un'ostetrica"
								+ " ed essere accompagnate dalla stessa in ospedale.";

						dr.setResponse(newstr);
						dr.save();

					}
				}
			}
			InternalSettingsDao.setUpgraded(22);
		}

		// Backup old database (if there is)

		if ((UserDao.getCurrentUser() != null)
				&& (UserDao.getCurrentUser().getCode() != null)) {

			// The copy is named after the user's code, so the backup runs only for a current user
			// that has one, and only until the backup flag is set.
			if (!InternalSettingsDao.getOldDatabaseIsBackupped()) {

				// if file db exists and still not backupped to remote API

				File oldExportDb = null;

				String apiParameterFileName = "androidb[file]";

				try {
					oldExportDb = exportDB(UserDao.getCurrentUser().getCode());
				}
				catch (Exception e1) {
				}

				// exportDB returns null when the copy fails, and this branch also runs if the call
				// threw before returning. Marking the backup done here stops every later launch
				// from retrying the same failing export.
				if (oldExportDb == null) {

					// IF the file DB not exists terminate process to avoid
					// cyclic calls

					InternalSettingsDao.setOldDatabaseIsBackupped(true);

				}

				else {
					// The upload starts with no caller listeners. The flag is set only by the
					// success callback inside exportOldDatabase, so a failed upload is tried again
					// on a later launch.
					try {
						exportOldDatabase(apiParameterFileName, oldExportDb,
								UserDao.getCurrentUser().getCode(), null, null);
					}
					catch (Exception e) {
					}
				}

			}
		}
	}

	/*
	 * This method make a custom export of a file to remote API invoking a
	 * multipart request
	 */
	public void exportOldDatabase(String parametherFileName, File oldFileDb, String userId,
			MultipartResponseListener multipartResponseListener, MultipartErrorListener multipartErrorListener) {

		// Posts to the backup endpoint taken from a string resource, with a 20-second timeout and
		// a fixed User-Agent header.
		String endPoint = getApplicationContext().getResources().getString(
				R.string.pinkupapi_dbbackup_server);
		String fullUrl = endPoint;

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", "AndroidApplication");

		Integer method = Request.Method.POST;

		Integer timeOutMillisec = 20000;

		List<HttpMultipartRequestFile> listFiles = null;

		// With no file, the request carries only the user id field.
		if (oldFileDb != null) {

			listFiles = new ArrayList<HttpMultipartRequestFile>();
			listFiles.add(new HttpMultipartRequestFile(parametherFileName,
					oldFileDb.getAbsolutePath()));

		}

		Map<String, String> listParameter = new HashMap<String, String>();

		// The user id goes in the androidb[mongo_user_id] form field, next to the file part whose
		// name the caller passes in.
		listParameter.put("androidb[mongo_user_id]", userId);

		HttpMultipartRequestBean req = HttpMultipartDispatcher
				.createMultipartRequestBean(fullUrl, method, headers, false,
						listParameter, listFiles, timeOutMillisec, new MultipartResponseListener() {

							@Override
							public void onResponse(HttpMultipartResponseBean response) {

								// Only a JSON body whose "status" equals "ok", ignoring case,
								// marks the backup done. For example {"status":"OK"} sets the
								// flag, while {"status":"error"} or a non-JSON body leaves it
								// unset. The raw bean is then passed to the caller's listener when
								// one was given.
								String successString = null;
								if (response != null) {
									successString = response.getResponse();
									if (successString != null) {
										try {
											JSONObject jsonObject = new JSONObject(successString);
											if (jsonObject.has("status")
													&& jsonObject.getString("status") != null
													&& jsonObject.getString("status").equalsIgnoreCase("ok")) {
												InternalSettingsDao.setOldDatabaseIsBackupped(true);
											}
										}
										catch (Exception e) {
										}
									}

								}
								if (multipartResponseListener != null) {
									multipartResponseListener.onResponse(response);
								}

							}
						}, new MultipartErrorListener() {
							@Override
							public void onErrorResponse(HttpMultipartResponseBean errorResponse) {
								// Nothing is stored on failure, so the backup flag stays unset.
								// The bean is only passed on to the caller's error listener, if
								// there is one.
								String failureString = null;
								if (errorResponse != null) {
									if (errorResponse.getResponse() != null
											&& errorResponse.getResponse().length() > 0) {
										failureString = errorResponse.getResponse();
									}
									else if (errorResponse.getError() != null) {
										String errorMessage = errorResponse.getError().getMessage();
									}
								}
								if (multipartErrorListener != null) {
									multipartErrorListener.onErrorResponse(errorResponse);
								}

							}
						});

		// Marks the bean as a multipart POST that adds its content type and the multipart header.
		req.setMultipartedRequest(true);
		req.setMethod(Request.Method.POST);
		req.setAddContentType(true);
		req.setForceAddHeaderMultipart(true);

		HttpMultipartDispatcher dispatcher = new HttpMultipartDispatcher();
		// Sends the request asynchronously, so exportOldDatabase returns before any callback
		// fires.
		dispatcher.genericHttpMultipartAsyncTask(context, req);

	}

	private File exportDB(String userid) {

		// Copies the live database file into the app cache as "gravidanza.db_<userid>" so it can
		// be uploaded. On IOException it still marks the backup as done, so a failed copy is never
		// retried, and it returns null so the caller uploads nothing.
		File sd = getCacheDir();
		Environment.getDataDirectory();
		FileChannel source = null;
		FileChannel destination = null;
		GravidanzaDbHelper helper = new GravidanzaDbHelper(
				getApplicationContext());
		// Opening the helper's writable database is how the file path is obtained; the copy then
		// reads that file directly from disk.
		SQLiteDatabase database = helper.getWritableDatabase();
		String currentDBPath = database.getPath();
		// For a user code "abc" the copy is cacheDir/gravidanza.db_abc, and an earlier copy with
		// the same name is overwritten.
		String backupDBPath = "gravidanza.db_" + userid;

		File currentDB = new File(currentDBPath);
		File backupDB = new File(sd, backupDBPath);

		try {
			source = new FileInputStream(currentDB).getChannel();
			destination = new FileOutputStream(backupDB).getChannel();
			// Copies the whole file, starting at position 0, in one transfer of source.size()
			// bytes.
			destination.transferFrom(source, 0, source.size());
			source.close();
			destination.close();
			Log.d("DB", "Old db exported");
		}
		catch (IOException e) {
			InternalSettingsDao.setOldDatabaseIsBackupped(true);
			e.printStackTrace();
			return null;
		}

		return backupDB;
	}

	/**
	 * Makes the same kind of cache copy as exportDB, but from the StaticDB database, named
	 * StaticDB.DB_NAME plus "_" plus the user id. On IOException it marks the backup done and
	 * still returns the File rather than null.
	 */
	private File exportDB02(String userid) {

		File sd = getCacheDir();
		Environment.getDataDirectory();
		FileChannel source = null;
		FileChannel destination = null;
        String currentDBPath = StaticDB.GetFor(getApplicationContext()).getInstanceofDatabase().getPath();
		String backupDBPath = StaticDB.DB_NAME + "_" + userid;

		File currentDB = new File(currentDBPath);
		File backupDB = new File(sd, backupDBPath);

		try {
			source = new FileInputStream(currentDB).getChannel();
			destination = new FileOutputStream(backupDB).getChannel();
			destination.transferFrom(source, 0, source.size());
			source.close();
			destination.close();
			Log.d("DB", "Old db exported");
		}
		catch (IOException e) {
			InternalSettingsDao.setOldDatabaseIsBackupped(true);
			e.printStackTrace();
		}

		return backupDB;
	}



}
