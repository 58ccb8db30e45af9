/*
 * Runs sign-in inside a WebView and turns the server's login reply into a stored local user before
 * moving to the next screen. onCreate reads an optional custom-scheme deep link into either a
 * reset code or a post-reset token and sets up the WebView client. Each onResume then picks one
 * path: open the password-reset page, post the token straight to the login endpoint, or post the
 * registration page once. The WebView's jump to the login-success address is caught and fetched
 * again through the Volley queue with this activity as listener, and onResponse parses the JSON,
 * saves the user and either opens the next screen at once or first pushes pending changes or pulls
 * a full sync.
 */
package com.belvivex.android.gravidanza.activities.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belvivex.android.gravidanza.GravidanzaApplication;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivity;
import com.belvivex.android.gravidanza.model.api.ApiDispatcher;
import com.belvivex.android.gravidanza.model.api.ApiErrorListener;
import com.belvivex.android.gravidanza.model.api.ApiHttpRequest;
import com.belvivex.android.gravidanza.model.api.ApiJsonResponseListener;
import com.belvivex.android.gravidanza.model.api.ApiResponseListener;
import com.belvivex.android.gravidanza.model.api.SyncronizerManager;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationRequest;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.User;
import com.belvivex.android.gravidanza.model.menu.MenuList;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.PregnancyHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class LoginWebActivity extends ActionBarActivity implements ApiResponseListener, ApiErrorListener{
	/**
	 * Fixed at false and read by other screens only through useNativeRegistration().
	 */
	private static final boolean mUSE_NATIVE_REGISTRATION  = false;
	private static final String mREDIRECT_URL  = "gravidanza";
	private static final String kBelviVexLoginRegisterURL = "http://auth.example/mobile/auth/";	
	private static final String kBelviVexWEBLoginURL = "http://auth.example/mobile/auth/login";	
	private static final String kBelvivexLoginSuccessWebURL = "http://auth.example/mobile/auth/loginsuccess";
	private static final String kBelviVexPasswordResetURL = "http://auth.example/mobile/auth/resetPassword";		
	private static final String kJSONResultError = "error";
	/**
	 * Compared case-insensitively with the "result" entry of the login reply in
	 * isOperationSuccess.
	 */
	private static final String kJSONResultSuccess = "success";
	
	private WebView wvContent;	
	private ProgressBar webProgress;			
		
	
	private ProgressDialog pDialog;
	
	/**
	 * Becomes true once any page finishes loading; after that, onResume no longer reloads the
	 * registration page and onPageStarted no longer shows the small progress bar.
	 */
	private boolean loaded = false;
	/**
	 * Read only when StartHUD builds a new dialog, so callers set it before calling StartHUD.
	 */
	private String loadingMessage = "";
	/**
	 * Recomputed by detectPages for every URL the WebView is about to open.
	 */
	private boolean loginSuccessfullPage = false;
	/**
	 * Both values are cleared first in processStart and at most one is then set; each is emptied
	 * again once used, so a later onResume falls back to the registration path.
	 */
	private String resetCode = "";	
	private String resetDoneToken = "";
	
	public static boolean useNativeRegistration(){
		return mUSE_NATIVE_REGISTRATION;
	}
	
	public static String getRedictURL(){
		return mREDIRECT_URL;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_web);				
		this.wvContent = (WebView) findViewById(R.id.webViewContent);
		this.webProgress = (ProgressBar) findViewById(R.id.loginProgress);	
		processStart(savedInstanceState);
		setupPage();
	}
	
	@Override
	public void onResume(){
		super.onResume();																		
		startOperations();
	}
	
	/**
	 * Closes the activity directly instead of moving back through the WebView's page history.
	 */
	@Override
    public void onBackPressed()
    {
		finish();
    }
	
	private void processStart(Bundle savedInstanceState){
		try{
			this.resetCode = "";
			this.resetDoneToken = "";
			if (getIntent() != null && getIntent().getData() != null){				
				String prefix = String.format("%s://", LoginWebActivity.getRedictURL());
				if (getIntent().getData().toString().startsWith(prefix)){
					String url = getIntent().getData().toString();
					if (url.contains("code=")){
						this.resetCode = url.replace(String.format("%scode=",prefix), "");
					}else{
						if (url.contains("token=")){
							this.resetDoneToken = url.replace(String.format("%stoken=",prefix), "");
						}
					}
				}
			}			
		}catch (Exception ex){
			Log.e("LoginWebActivity", ex.getMessage());
		}
	}
	
	private void startOperations(){
		// Hides the page progress bar before choosing a path. A reset code beats a token, and the
		// registration page loads only while no page has finished, so coming back to the activity
		// does not reload it.
		stopWebHUD();
		if (isResetMode()){
			loadReset();
		}else{
			if (isConfirmAfterResetMode()){
				performConfirmResetDone();
			}else{
				if (!loaded){
					loadRegistration();
				}
			}
		}
	}
	
	private boolean isResetMode(){
		boolean r = false;
		try{
			// Whitespace-only codes count as absent, the same rule isConfirmAfterResetMode applies
			// to the token.
			r = ((resetCode != null) && resetCode.trim().length() != 0);
		}catch (Exception ex){
			Log.e("LoginWebActivity", ex.getMessage());
		}
		return r;
	}
	
	private boolean isConfirmAfterResetMode(){
		boolean r = false;
		try{
			r = ((resetDoneToken != null) && resetDoneToken.trim().length() != 0);
		}catch (Exception ex){
			Log.e("LoginWebActivity", ex.getMessage());
		}
		return r;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Hides the action bar; returning true still lets the (empty) menu be created.
		getSupportActionBar().hide();
		return true;
	}	
	
	private void reset(){
		try{
			this.loginSuccessfullPage = false;
			this.resetCode = "";
			this.resetDoneToken = "";
		}catch (Exception ex){
			Log.e("LoginWebActivity", ex.getMessage());
		}
	}
	
	protected void setupPage(){
		try{
			if (this.webProgress != null){
				this.webProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.purple), PorterDuff.Mode.SRC_IN);
			}			
			if (this.wvContent != null){
				// The WebView stays hidden until a page finishes or fails, so the user sees the
				// progress bar rather than a half-drawn page.
				this.wvContent.setVisibility(View.INVISIBLE);
				this.wvContent.getSettings().setJavaScriptEnabled(true);
				this.wvContent.setWebViewClient(new WebViewClient() {
					public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
						super.onPageStarted(view, url, favicon);						
						try{
							// Shows the bar only for the first load; later navigations inside the
							// site run without it.
							if (!loaded){
								startWebHUD();
							}
						}
						catch (Exception ex){
							Log.e("LoginWebActivity", ex.getMessage());
						}
					}
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						try{									
							registerLongClickHandler();
						}
						catch (Exception ex){
							Log.e("LoginWebActivity", ex.getMessage());
						}
						finally{
							// In finally so the flag, visibility and bar are set even if the step
							// above throws.
							loaded = true;
							wvContent.setVisibility(View.VISIBLE);
							stopWebHUD();
						}
					};
					
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						try{
							// Shows the WebView on error too, so the error page is visible instead
							// of a blank screen.
							wvContent.setVisibility(View.VISIBLE);
							stopWebHUD();						
						}catch (Exception ex){
							Log.e("LoginWebActivity", ex.getMessage());
						}
					};				
				    
				    @Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				        // Returning true stops the WebView from opening the login-success address
				        // itself; performLoginWeb requests the same URL through Volley so its JSON
				        // body reaches onResponse. Any other URL returns false and loads normally.
				        boolean r = false;
				    	 try{    
				        	 detectPages(url);
				        	 if (loginSuccessfullPage){
				        		 r = true;
				        		 performLoginWeb(url);
				        	 }
				    	 }
				    	 catch (Exception ex){
				    		 Log.e("LoginWebActivity", ex.getMessage());
				    	 }				    	 
				         return r;				    	 
				    }				
				});				
			}
		}
		catch (Exception ex){
			Log.e("LoginWebActivity", ex.getMessage());
		}
	}
	
	private void detectPages(String url){
		try{
			// Cleared first so a match from an earlier URL does not carry over. The prefix test
			// ignores case, and a null URL leaves the flag false.
			this.loginSuccessfullPage = false;
			if (url != null && url.toLowerCase().startsWith(kBelvivexLoginSuccessWebURL.toLowerCase())){
				this.loginSuccessfullPage = true;
			}
		}catch (Exception ex){
			Log.e("LoginWebActivity", ex.getMessage());
		}
	}
	
	private void registerLongClickHandler(){
		try{
			WebView wv = this.wvContent;
		}catch (Exception ex){
			Log.e("LoginWebActivity", ex.getMessage());
		}
	}
	
	private void startWebHUD(){
		try{
			if (webProgress != null){
				webProgress.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception ex){
			Log.e("LoginWebActivity", ex.getMessage());
		}
	}
	
	private void stopWebHUD(){
		try{
			if (webProgress != null){
				webProgress.setVisibility(View.INVISIBLE);
			}
		}
		catch (Exception ex){
			Log.e("LoginWebActivity", ex.getMessage());
		}
	}
	
	//HUD REGION ---------------------------------------------------------------------------------------------------------------------
		private void StartHUD(){
			// The dialog is built lazily with the current loadingMessage and cannot be cancelled
			// by the user; show() runs only when it is not already showing, so repeated calls do
			// not stack dialogs.
			try{
				if (pDialog == null){
					pDialog = new ProgressDialog(this);
					pDialog.setMessage(loadingMessage);
					pDialog.setCancelable(false);
				}
				if (!pDialog.isShowing()){
					pDialog.show();
				}
			}
			catch (Exception ex){
				Log.e("LoginWebActivity", ex.getMessage());
			}
		}
		/**
		 * Lets the anonymous listeners below reach the activity, where this would refer to the
		 * listener.
		 */
		protected FragmentActivity getActivity(){
			return this;
		}
		
		private void KillHUD(){
			try{
				if ((pDialog != null) && pDialog.isShowing()){
					// Dropping the reference makes the next StartHUD build a new dialog that picks
					// up the new loadingMessage.
					pDialog.dismiss();
					pDialog = null;
				}
			}
			catch (Exception ex){
				Log.e("LoginWebActivity", ex.getMessage());
			}
		}
	//---------------------------------------------------------------------------------------------------------------------------------
	//ALERT REGION
		private void showAlert(String message){
			try{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message)
				       .setCancelable(false)
				       .setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.cancel();
				           }
				       });
				
				AlertDialog alert = builder.create();
				alert.show();							
			}
			catch (Exception ex){
				Log.e("LoginWebActivity", ex.getMessage());
			}
		}
	//---------------------------------------------------------------------------------------------------------------------------------		
	
	//LOGIN REGION
		protected void loadRegistration(){
			try{
				// Posts the form body "bundleid=gravidanza" to the login/register page rather than
				// loading it with GET.
				String postData = String.format("bundleid=%s", LoginWebActivity.getRedictURL());
				this.wvContent.postUrl(kBelviVexLoginRegisterURL, EncodingUtils.getBytes(postData,"BASE64"));
			}
			catch (Exception ex){			
				Log.e("LoginWebActivity", ex.getMessage());
			}
		}
		
		private void loadReset(){
			try {
				this.wvContent.setVisibility(View.INVISIBLE);
				// Clearing loaded makes onPageStarted show the progress bar again for the reset
				// page.
				loaded = false;
				// For code "abc" this loads the reset URL followed by "/abc". The code is emptied
				// before loading so a later onResume does not open the reset page again.
				String url = String.format("%s/%s", kBelviVexPasswordResetURL, this.resetCode); 				
				this.resetCode = "";
				this.wvContent.loadUrl(url);				
			} catch (Exception ex) {
				Log.e("LoginWebActivity", ex.getMessage());
			}			
		}
		
		//Confirmation of lost password
		private void performConfirmResetDone() {
			try {
				loadingMessage = getResources().getString(R.string.login_loading);
				// The request is queued 300 ms later on the main thread's Handler, after the
				// blocking dialog has been shown.
				StartHUD();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startConnectionResetDone();
					}
				}, 300);

			} catch (Exception ex) {
				KillHUD();
				Log.e("LoginWebActivity", ex.getMessage());
			}
		}
		
		protected void startConnectionResetDone() {
			try {
				if ((resetDoneToken != null) && (this.resetDoneToken.trim().length() != 0)){
					Log.d("resetDoneToken: ", "present");
					Map<String, String> params = new HashMap<String, String>();
					// The token is copied into the form and then emptied, so it is posted at most
					// once.
					params.put("api_token", this.resetDoneToken);
					this.resetDoneToken = "";
					params.put("bundle", LoginWebActivity.getRedictURL());				
					RequestQueue queue = ApiDispatcher.getQueue(this);
					ApiHttpRequest apiHttpRequest = new ApiHttpRequest(Request.Method.POST, kBelviVexWEBLoginURL, params, this, this);
					// Volley policy: 10 000 ms timeout, one retry, backoff multiplier 1, so the
					// retry also waits 10 000 ms.
					apiHttpRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
					queue.add(apiHttpRequest); 					
				}else{
					// Without a token, the dialog is closed and the registration page is shown
					// instead.
					KillHUD();
					loadRegistration();
				}
			} catch (Exception ex) {
				KillHUD();
				Log.e("LoginWebActivity", ex.getMessage());
			}
		}

		
		//Login Web Part 2
		private void performLoginWeb(String url) {
			try {
				loadingMessage = getResources().getString(R.string.login_loading);
				StartHUD();
				final String _url = url;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startConnectionLoginWeb(_url);
					}
				}, 300);

			} catch (Exception ex) {
				KillHUD();
				Log.e("LoginWebActivity", ex.getMessage());
			}
		}
		
		protected void startConnectionLoginWeb(String url) {
			try {
				if ((url != null) && (url.trim().length() != 0)){
					Log.d("url: ", url);
					Map<String, String> params = new HashMap<String, String>();
					RequestQueue queue = ApiDispatcher.getQueue(this);
					// GET of the intercepted login-success URL with no form parameters; the reply
					// goes to onResponse or onErrorResponse of this activity.
					ApiHttpRequest apiHttpRequest = new ApiHttpRequest(Request.Method.GET, url, params, this, this);
					apiHttpRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
					queue.add(apiHttpRequest);
				}else{
					// A blank URL only closes the dialog; no request is made.
					KillHUD();
				}
			} catch (Exception ex) {
				KillHUD();
				Log.e("LoginWebActivity", ex.getMessage());
			}
		}
		
		@Override
		public void onErrorResponse(VolleyError response) {
			try{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				String message = getResources().getString(R.string.login_error_network);
				
				builder.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				
				AlertDialog alert = builder.create();
				alert.show();						
			} catch (Exception ex) {
				Log.e("LoginWebActivity", ex.getMessage());				
			}
			finally{
				// In finally so the progress dialog always closes, even if building the alert
				// throws.
				KillHUD();
			}
		}

		@Override
		public void onResponse(String response){			
			try {
				Log.d("risposta: ", "received");
				if ((response == null) || (response.trim().length() == 0)){
					showAlert(getResources().getString(R.string.operation_error_generic));				
				}else{
					// Only bodies starting with "{" are parsed; an HTML page, or JSON with leading
					// whitespace, gets the generic alert.
					if (!response.startsWith("{")){
						showAlert(getResources().getString(R.string.operation_error_generic));
					}else{
						processLogin(response);
					}	
				}
			} catch (Exception ex) {
				Log.e("LoginWebActivity", ex.getMessage());
			} finally {
				// Runs once processLogin returns, which can be before the push or sync callbacks
				// it starts have finished.
				KillHUD();				
			}
		}
	
		private void processLogin(String response){
			try{
				Gson gson = new Gson();
				Map<String, Object> mapResponse = new HashMap<String, Object>();				
				// Gson reads the reply into plain maps, so the nested "login-info" object is
				// itself a Map. Numbers read this way become Double, so an id of 42 turns into the
				// text "42.0".
				mapResponse = gson.fromJson(response.toString(), mapResponse.getClass());	
				Map<String, Object> userMap = (Map<String, Object>)mapResponse.get("login-info");
				if ((userMap != null) && isOperationSuccess(userMap)){					
					User user = new User();
					user.setActive(1);
					user.setRememberMe(true);	
					if ((userMap.containsKey("id")) && (userMap.get("id") != null)){
						user.setCode(userMap.get("id").toString());
					}
					if ((userMap.containsKey("first_name")) && (userMap.get("first_name") != null)){
						user.setNome(userMap.get("first_name").toString());
					}
					if ((userMap.containsKey("last_name")) && (userMap.get("last_name") != null)){
						user.setCognome((userMap.get("last_name").toString()));
					}
					if ((userMap.containsKey("email")) && (userMap.get("email") != null)){
						user.setEmail(userMap.get("email").toString());
					}
					if ((userMap.containsKey("image")) && (userMap.get("image") != null)){
						user.setImage(userMap.get("image").toString());
					}
					if ((userMap.containsKey("birthday")) && (userMap.get("birthday") != null)){
						// The birthday text is parsed with DateHelper.ITALIAN_DATEFORMAT and
						// stored as a timestamp.
						user.setBirthday(DateHelper.date2TimeStamp(DateHelper.textualDate2Date(userMap.get("birthday").toString(),DateHelper.ITALIAN_DATEFORMAT,null)));
					}
					if ((userMap.containsKey("api_token")) && (userMap.get("api_token") != null)){
						user.setAccessToken(userMap.get("api_token").toString());
					}								
					// Evaluated before UserDao.login stores the new user; its result decides
					// whether the next screen opens at once or only after a server round trip.
					boolean needFirstSync = GravidanzaApplication.getInstance().chekOldNewUserAndGetNeedFirstSync(user);
					MenuList.reset();
					UserDao.login(user);
					if (!needFirstSync){
						Intent intent;	
						// Routing rule, repeated in the push and sync callbacks: MainActivity only
						// when a current pregnancy exists with an expected date of at least 1;
						// otherwise WelcomeActivity. A missing expected date is first calculated,
						// and a failed calculation is ignored. An expected date of 0 leads to
						// WelcomeActivity.
						if (PregnancyWheel.getCurrentPregnancy() == null){
							intent = new Intent(getActivity(), WelcomeActivity.class);
						}
						else{
							if (PregnancyWheel.getCurrentPregnancy().getExpectedDate() == null){
								try{
									PregnancyWheel.setCurrentPregnancy(PregnancyHelper.calculateExpectedBirthDate(PregnancyWheel.getCurrentPregnancy()));
								}catch (Exception ex){}
							}
							if (PregnancyWheel.getCurrentPregnancy() == null){
								intent = new Intent(getActivity(), WelcomeActivity.class);
							}else{
								if (PregnancyWheel.getCurrentPregnancy().getExpectedDate() == null){
									intent = new Intent(getActivity(), WelcomeActivity.class);
								}
								else{
									if (PregnancyWheel.getCurrentPregnancy().getExpectedDate() >= 1){
										intent = new Intent(getActivity(), MainActivity.class);
									}else{
										intent = new Intent(getActivity(), WelcomeActivity.class);
									}	
								}
							}								
						}
						LoginWebActivity.this.startActivity(intent);
						getActivity().finish();
					}else{
						ApiDispatcher apiDispatcher = new ApiDispatcher();
						List<ApiOperationRequest> apiOperationRequests = new ArrayList<ApiOperationRequest>();				
						apiOperationRequests = SyncronizerManager.getAllPendingChanges();
						// Pushes local changes only when the force-push flag is set and at least
						// one pending change exists; in every other case a full sync is pulled
						// instead.
						if (InternalSettingsDao.getForcePush() && ((apiOperationRequests != null) && (apiOperationRequests.size() > 0))){
							ApiDispatcher apD = new ApiDispatcher();
							ApiJsonResponseListener onResponse = new ApiJsonResponseListener(){
								@Override
								public void onResponse(JSONObject response){
									// Stores the last-sync stamp one unit past now and clears the
									// force-push flag before routing.
									Long lastSynch = DateHelper.date2TimeStamp(new Date()) + 1;
									InternalSettingsDao.setLastSync(lastSynch);
									InternalSettingsDao.setForcePush(false);	
									Intent intent;			
									if (PregnancyWheel.getCurrentPregnancy() == null){
										intent = new Intent(getActivity(), WelcomeActivity.class);
									}
									else{
										if (PregnancyWheel.getCurrentPregnancy().getExpectedDate() == null){
											try{
												PregnancyWheel.setCurrentPregnancy(PregnancyHelper.calculateExpectedBirthDate(PregnancyWheel.getCurrentPregnancy()));
											}catch (Exception ex){}
										}
										if (PregnancyWheel.getCurrentPregnancy() == null){
											intent = new Intent(getActivity(), WelcomeActivity.class);
										}else{
											if (PregnancyWheel.getCurrentPregnancy().getExpectedDate() == null){
												intent = new Intent(getActivity(), WelcomeActivity.class);
											}
											else{
												if (PregnancyWheel.getCurrentPregnancy().getExpectedDate() >= 1){
													intent = new Intent(getActivity(), MainActivity.class);
												}else{
													intent = new Intent(getActivity(), WelcomeActivity.class);
												}	
											}
										}									
									}
									LoginWebActivity.this.startActivity(intent);
									getActivity().finish();								
								}
							};				
				
							// A failed push only shows the network alert; the user stays on this
							// screen and the force-push flag stays set.
							ApiErrorListener onError = new ApiErrorListener() {
								@Override
								public void onErrorResponse(VolleyError response) {
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
									String message = getActivity().getString(R.string.login_error_network);
			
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
							};
							apD.push(this, apiOperationRequests, onResponse, onError);						
						}else{
							apiDispatcher.synch(getActivity(), new ApiJsonResponseListener() {
								@Override
								public void onResponse(JSONObject response){
									String response_displayed = "";
									if (response != null){
										response_displayed = response.toString();
									}
									Log.d("ApiDispatcher synch", "response: " + response_displayed);
									// The current pregnancy is replaced by a new empty one before
									// SyncronizerManager.pull applies the reply, so the routing
									// below depends on what the pull fills in.
									PregnancyWheel.setCurrentPregnancy(new com.belvivex.android.gravidanza.model.db.vo.Pregnancy());
									SyncronizerManager.pull(response);
									Intent intent;			
									if (PregnancyWheel.getCurrentPregnancy() == null){
										intent = new Intent(getActivity(), WelcomeActivity.class);
									}
									else{
										if (PregnancyWheel.getCurrentPregnancy().getExpectedDate() == null){
											try{
												PregnancyWheel.setCurrentPregnancy(PregnancyHelper.calculateExpectedBirthDate(PregnancyWheel.getCurrentPregnancy()));
											}catch (Exception ex){}
										}
										if (PregnancyWheel.getCurrentPregnancy() == null){
											intent = new Intent(getActivity(), WelcomeActivity.class);
										}else{
											if (PregnancyWheel.getCurrentPregnancy().getExpectedDate() == null){
												intent = new Intent(getActivity(), WelcomeActivity.class);
											}
											else{
												if (PregnancyWheel.getCurrentPregnancy().getExpectedDate() >= 1){
													intent = new Intent(getActivity(), MainActivity.class);
												}else{
													intent = new Intent(getActivity(), WelcomeActivity.class);
												}	
											}
										}	
									}
									LoginWebActivity.this.startActivity(intent);
									getActivity().finish();								
								}
							}, new ApiErrorListener() {
								@Override
								public void onErrorResponse(VolleyError response) {
									Log.d("ApiDispatcher synch", "error: " + response.getCause());
									// A failed sync deletes the user just stored by UserDao.login,
									// then shows the network alert.
									UserDao.getCurrentUser().delete();
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
									String message = getActivity().getString(R.string.login_error_network);
			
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
								
								
										
							});				
						}
					}
				}
				else{
					showAlert(getResources().getString(R.string.login_error_generic));
				}	
			}
			catch (Exception ex){
				Log.e("LoginWebActivity", ex.getMessage());
			}
		}
		
		private boolean isOperationSuccess(Map<String, Object> userMap){
			// True only when "result" equals "success" ignoring case, e.g. "SUCCESS"; a missing,
			// null, blank or "error" value gives false.
			boolean r = false;
			if (userMap == null){
				r = false;
			}
			else{
				try{
					if ((userMap.containsKey("result")) && (userMap.get("result") != null)){
						String val = userMap.get("result").toString();
						if ((val == null) || (val.trim().length() == 0)){
							r = false;
						}
						else{
							if (val.compareToIgnoreCase(kJSONResultSuccess) == 0){
								r = true;
							}
						}			
					}
				}
				catch (Exception ex){
					Log.e("LoginWebActivity", ex.getMessage());
				}
			}
			return r;
		}			
	//---------------------------------------------------------------------------------------------------------------------------------
}
