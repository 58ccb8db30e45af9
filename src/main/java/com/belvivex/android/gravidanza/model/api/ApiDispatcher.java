/*
 * Builds Volley requests for the app's server endpoints and queues them on one process-wide
 * RequestQueue obtained from getQueue. The endpoints cover login, sign-up, password recovery and
 * reset, Facebook sign-in, installation token, push-token registration, analytics, sync pull and
 * merge push. Most methods read URLs from string resources, fill a form-parameter map, and add the
 * stored installation token and bundle where the code allows. They wrap the map in ApiHttpRequest
 * or ApiJsonRequest, usually set a retry policy, and return right after queueing; results arrive
 * later on the given listeners. The instance also implements the two listener interfaces, only
 * logging, and push(Context) uses it as the default listener.
 */
package com.belvivex.android.gravidanza.model.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationRequest;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.vo.InternalSettings;
import com.belvivex.android.gravidanza.model.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds and queues Volley requests on one shared RequestQueue built from the application context.
 */
public class ApiDispatcher implements ApiJsonResponseListener, ApiErrorListener {

    /**
     * Not used by the request methods here, which pass Volley's Request.Method constants.
     */
    public static final int GET = 0;
    public static final int POST = 1;

    /**
     * Each form-request method overwrites this before building its request. synch and push pass
     * Request.Method values directly and ignore it.
     */
    public int method = Request.Method.POST;

    /**
     * Static, so every ApiDispatcher instance shares one queue bound to the application context it
     * was built from.
     */
    private static RequestQueue sharedQueue;
    private static Context sharedQueueContext;

    /**
     * The queue is rebuilt only when none exists or the application context has changed. The old
     * queue is stopped first so its dispatcher threads end. synchronized stops two threads from
     * each building a queue.
     */
    public static synchronized RequestQueue getQueue(Context context) {
        if (sharedQueue == null || sharedQueueContext != context.getApplicationContext()) {
            if (sharedQueue != null)
                sharedQueue.stop();
            sharedQueueContext = context.getApplicationContext();
            sharedQueue = Volley.newRequestQueue(sharedQueueContext);
        }
        return sharedQueue;
    }

    /**
     * The installation token and the "gravidanza" bundle are added together, and only when a
     * non-empty token is stored. Without one, the request carries just email and password.
     */
    public void signIn(Context context, String email, String password, ApiResponseListener apiResponseListener, ApiErrorListener apiErrorListener) {
        this.method = Request.Method.POST;
        RequestQueue queue = getQueue(context);
        String url = context.getResources().getString(R.string.pinkupapi_login_server) + context.getResources().getString(R.string.pinkupapi_signing_uri);
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);
        if (!params.containsKey("installation_token")) {
            InternalSettings app_installation_token = InternalSettingsDao.getInstallationToken();
            if (app_installation_token != null && app_installation_token.getSettingValue() != null && app_installation_token.getSettingValue().length() >= 1) {
                params.put("installation_token", app_installation_token.getSettingValue());
                if (!params.containsKey("bundle"))
                    params.put("bundle", "gravidanza");
            }
        }
        ApiHttpRequest apiRequest = new ApiHttpRequest(method, url, params, apiResponseListener, apiErrorListener);
        // First attempt times out after 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(apiRequest);
    }

    /**
     * The caller's map is changed in place. A null map is passed on untouched. A non-null map
     * always gets bundle "gravidanza", even when no token is stored, unlike signIn.
     */
    public void signUp(Context context, Map<String, String> params, ApiResponseListener apiResponseListener, ApiErrorListener apiErrorListener) {
        this.method = Request.Method.POST;
        RequestQueue queue = getQueue(context);
        String url = context.getResources().getString(R.string.pinkupapi_login_server) + context.getResources().getString(R.string.pinkupapi_signup_uri);
        if (params != null && !params.containsKey("installation_token")) {
            InternalSettings app_installation_token = InternalSettingsDao.getInstallationToken();
            if (app_installation_token != null && app_installation_token.getSettingValue() != null && app_installation_token.getSettingValue().length() >= 1)
                params.put("installation_token", app_installation_token.getSettingValue());
            params.put("bundle", "gravidanza");
        }
        ApiHttpRequest apiRequest = new ApiHttpRequest(method, url, params, apiResponseListener, apiErrorListener);
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(apiRequest);
    }

    /**
     * Sets no retry policy, so whatever default ApiHttpRequest carries applies. The bundle comes
     * from the app_bundle resource here, not a fixed string.
     */
    public void signPwd(Context context, String email, ApiResponseListener apiJsonResponseListener, ApiErrorListener apiErrorListener) {
        this.method = Request.Method.POST;
        RequestQueue queue = getQueue(context);
        String url = context.getResources().getString(R.string.pinkupapi_login_server) + context.getResources().getString(R.string.pinkupapi_lostpassword_uri);
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("bundle", context.getResources().getString(R.string.app_bundle));

        ApiHttpRequest apiRequest = new ApiHttpRequest(method, url, params, apiJsonResponseListener, apiErrorListener);
        queue.add(apiRequest);
    }

    /**
     * The URL is a fixed string with authHash appended as its last segment, not built from the
     * login-server resource.
     */
    public void resetPsw(Context context, String authHash, String uuid, String newPsw, String newPswConfirm, ApiResponseListener apiJsonResponseListener, ApiErrorListener apiErrorListener) {
        this.method = Request.Method.POST;
        RequestQueue queue = getQueue(context);
        String url = "https://app.example/auth/reset_password/" + authHash;
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", uuid);
        params.put("new", newPsw);
        params.put("new_confirm", newPswConfirm);
        ApiHttpRequest apiRequest = new ApiHttpRequest(method, url, params, apiJsonResponseListener, apiErrorListener);
        queue.add(apiRequest);
    }

    /**
     * A null map is replaced by a new one. Values the caller already put for bundle or fb_app_id
     * are kept; only missing ones are filled from resources.
     */
    public void signFb(Context context, Map<String, String> params, ApiResponseListener apiResponseListener, ApiErrorListener apiErrorListener) {
        this.method = Request.Method.POST;
        RequestQueue queue = getQueue(context);
        String url = context.getResources().getString(R.string.pinkupapi_login_server) + context.getResources().getString(R.string.pinkupapi_signfacebook_uri);

        if (params == null)
            params = new HashMap<String, String>();
        if (!params.containsKey("bundle"))
            params.put("bundle", context.getResources().getString(R.string.facebook_bundle));
        if (!params.containsKey("fb_app_id"))
            params.put("fb_app_id", context.getResources().getString(R.string.facebook_app_id));

        ApiHttpRequest apiRequest = new ApiHttpRequest(method, url, params,
                apiResponseListener, apiErrorListener);
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(apiRequest);
    }

    /**
     * <p>Method used to sync data.</p>
     * <p>Lancia la richiesta e la sincronizzazione avviene nel listner.</p>
     */
    public void synch(Context context, ApiJsonResponseListener apiJsonResponseListener, ApiErrorListener apiErrorListener) {
        // -1 stands for "never synced" when no last-sync setting or value is stored.
        InternalSettings last_sync = InternalSettingsDao.getLastSync();
        Long last_sync_millis = last_sync != null && last_sync.getLongValue() != null ? last_sync.getLongValue() : -1;

        RequestQueue queue = getQueue(context);
        String url = context.getResources().getString(R.string.pinkupapi_synchronization_server) + context.getResources().getString(R.string.pinkupapi_synch_uri);
        // A GET request that sends the stored last-sync time under a field name taken from
        // resources, with a 5000 ms timeout.
        ApiJsonRequest apiJsonRequest = new ApiJsonRequest(Request.Method.GET, url, context.getResources().getString(R.string.pinkupapi_sync_lastsynch_field), last_sync_millis, apiJsonResponseListener, apiErrorListener);
        apiJsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(apiJsonRequest);
    }

    public void push(Context context, ApiJsonResponseListener apiResponseListener, ApiErrorListener apiErrorListener) {
        push(context, null, apiResponseListener, apiErrorListener);
    }

    /**
     * The payload is built from the given operations only when the list has at least one entry. A
     * null or empty list makes SyncronizerManager.push() build it from its own state.
     */
    public void push(Context context, List<ApiOperationRequest> apiOperationRequests, final ApiJsonResponseListener apiResponseListener, ApiErrorListener apiErrorListener) {
        String url = context.getResources().getString(R.string.pinkupapi_synchronization_server) + context.getResources().getString(R.string.pinkupapi_merge_uri);

        JSONObject data;
        if (apiOperationRequests != null && apiOperationRequests.size() >= 1)
            data = SyncronizerManager.push(apiOperationRequests);
        else data = SyncronizerManager.push();

        InternalSettings last_sync = InternalSettingsDao.getLastSync();
        // "{null}" is only the log text; the request still sends data, which may be null.
        String dataString = data != null ? data.toString() : "{null}";
        Log.d("API merge request", dataString);
        Long last_sync_millis = last_sync != null && last_sync.getLongValue() != null ? last_sync.getLongValue() : -1;

        RequestQueue queue = getQueue(context);
        // On success the server's answer is first merged by pullResponse, so the caller's listener
        // runs after local data is updated. The force-push flag is cleared last. Errors skip this
        // wrapper, so the flag stays set after a failed merge.
        ApiJsonRequest apiJsonRequest = new ApiJsonRequest(Request.Method.POST, url, null, null, data, new ApiJsonResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                SyncronizerManager.pullResponse(jsonObject);
                apiResponseListener.onResponse(jsonObject);
                InternalSettingsDao.setForcePush(false);
            }
        }, apiErrorListener);
        apiJsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(apiJsonRequest);
    }

    /**
     * Uses this dispatcher as both listeners, which only log the response or error.
     */
    public void push(final Context context) {
        push(context, ApiDispatcher.this, ApiDispatcher.this);
    }

    /**
     * The whole URL is one resource string rather than the login-server base plus a path. The
     * request carries the device name and the app resource value.
     */
    public void getInstallationToken(Context context, ApiResponseListener apiResponseListener, ApiErrorListener apiErrorListener) {
        this.method = Request.Method.POST;
        RequestQueue queue = getQueue(context);
        String url = context.getResources().getString(R.string.pinkupapi_installationtoken_uri);
        Map<String, String> params = new HashMap<String, String>();
        params.put("device", Utils.getDeviceName());
        params.put("app", context.getResources().getString(R.string.pinkupapi_installationtoken_app));
        ApiHttpRequest apiRequest = new ApiHttpRequest(method, url, params, apiResponseListener, apiErrorListener);
        queue.add(apiRequest);
    }

    /**
     * Fetches a string and parses it as JSON. A null body triggers no callback. A body that fails
     * to parse is reported to the error listener with a null VolleyError.
     */
    public void applogWisebox(Context context, final ApiJsonResponseListener apiJsonResponseListener, final ApiErrorListener apiErrorListener) {
        this.method = Request.Method.GET;
        RequestQueue queue = getQueue(context);
        String url = context.getResources().getString(R.string.applog_wisebox);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener() {

            @Override
            public void onResponse(Object o) {
                if (o != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(o.toString());
                        if (apiJsonResponseListener != null)
                            apiJsonResponseListener.onResponse(jsonObject);
                    } catch (Exception ex) {
                        apiErrorListener.onErrorResponse(null);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (apiErrorListener != null) apiErrorListener.onErrorResponse(error);
            }
        });
        // 5000 ms initial timeout with 2 retries instead of Volley's default count.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Nothing is queued, and no callback runs, unless an installation token value is stored. Null
     * action, value or extra are simply left out of the form.
     */
    public void wiseAnalyticsLog(Context context, String action, String value, String extra) {
        this.method = Request.Method.POST;
        RequestQueue queue = getQueue(context);
        String url = context.getResources().getString(R.string.pinkupapi_analytics_uri);
        Map<String, String> params = new HashMap<String, String>();
        if (InternalSettingsDao.getInstallationTokenValue() != null) {
            params.put("installation_token", InternalSettingsDao.getInstallationTokenValue());
            params.put("app", context.getResources().getString(R.string.pinkupapi_installationtoken_app));
            if (action != null)
                params.put("azione", action);
            if (value != null)
                params.put("val", value);
            if (extra != null)
                params.put("extra", extra);

            ApiHttpRequest apiRequest = new ApiHttpRequest(method, url, params, new ApiResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null)
                        Log.d("Analytic Log event", response);
                    else Log.d("Analytic Log event", "null");

                }
            }, new ApiErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Analytic error", "null");

                }
            });
            // A short 1200 ms initial timeout; the outcome is only logged, never returned to the
            // caller.
            apiRequest.setRetryPolicy(new DefaultRetryPolicy(1200, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(apiRequest);
        }
    }

    /**
     * Sends the device name, app resource value and push token, plus the installation token when a
     * non-empty one is stored.
     */
    public void notificationsSaveToken(Context context, final String notificationToken, final ApiResponseListener apiResponseListener, ApiErrorListener apiErrorListener) {
        this.method = Request.Method.POST;
        RequestQueue queue = getQueue(context);
        String url = context.getResources().getString(R.string.pinkupapi_notifications_savetoken);
        Map<String, String> params = new HashMap<String, String>();
        params.put("device", Utils.getDeviceName());
        params.put("app", context.getResources().getString(R.string.pinkupapi_notifications_app));
        params.put("push_token", notificationToken);
        InternalSettings install_notoken = InternalSettingsDao.getInstallationToken();
        if (install_notoken != null && install_notoken.getSettingValue() != null && install_notoken.getSettingValue().length() > 0)
            params.put("installation_token", install_notoken.getSettingValue());

        ApiHttpRequest apiRequest = new ApiHttpRequest(method, url, params, new ApiResponseListener() {
            @Override
            public void onResponse(String response) {
                // The push token is saved locally only after the server answers, and before the
                // caller's listener runs. A failed request leaves the stored id unchanged.
                InternalSettingsDao.setNotificationPushId(notificationToken);
                apiResponseListener.onResponse(response);
            }
        }, apiErrorListener);
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(1200, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(apiRequest);

    }
            /*CALLBacks*/

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.d("API JSON Response", volleyError != null && volleyError.getMessage() != null ? volleyError.getMessage() : "generic error");
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        Log.d("API JSON Response", jsonObject != null ? jsonObject.toString() : "");
    }
}
