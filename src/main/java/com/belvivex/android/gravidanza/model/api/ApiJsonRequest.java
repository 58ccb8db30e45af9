/*
 * Sends JSON requests to per-user API paths and parses the reply into a JSONObject. Each
 * constructor funnels into the seven-argument one, which builds the URL with makeURL from the
 * logged-in user read through UserDao. getHeaders reads the same user again when Volley sends the
 * request, adding the access token. A body that is not a JSON object becomes a ParseError for the
 * error listener; a valid one goes to the response listener.
 */
package com.belvivex.android.gravidanza.model.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiJsonRequest extends JsonObjectRequest {
	private Map<String,String> mParams;
	private ApiErrorListener mErrorListener;
	private ApiJsonResponseListener mListener;
	private int method;
	public ApiJsonRequest(int method, String URI, String lastSynchFieldName, Long lastSynch, JSONObject jsonBody, ApiJsonResponseListener responseListener, ApiErrorListener errorListener) {
		// makeURL is static because it runs before the superclass exists, so the user code is read
		// at construction time, not when the request is sent.
		super(method, makeURL(URI, lastSynchFieldName, lastSynch), jsonBody, responseListener, errorListener);
		// Calls makeURL a second time only to log the URL.
		Log.d("API json request URL", makeURL(URI, lastSynchFieldName, lastSynch));
		this.mListener = responseListener;
		this.mErrorListener = errorListener;
		this.method = method;
	}
	
	public ApiJsonRequest(String URI, ApiJsonResponseListener responseListener, ApiErrorListener errorListener) {
		// -1 fails the lastSynch >= 0 test in makeURL, so this GET has no query string and no
		// body.
		this(Request.Method.GET, URI, "", Long.valueOf(-1L), null, responseListener, errorListener);
	}
	
	public ApiJsonRequest(String URI, String lastSynchFieldName, Long lastSynch, ApiJsonResponseListener responseListener, ApiErrorListener errorListener) {
		this(Request.Method.GET, URI, lastSynchFieldName, lastSynch, null, responseListener, errorListener);
	}
	
	public ApiJsonRequest(int method, String URI, String lastSynchFieldName, Long lastSynch, ApiJsonResponseListener responseListener, ApiErrorListener errorListener) {
		this(method, URI, lastSynchFieldName, lastSynch, null, responseListener, errorListener);
	}
	
	/**
	 * Substitutes the current user's code for "{user_id}", then appends one query pair when
	 * lastSynch is zero or more; e.g. "users/{user_id}/notes" with code "u7", field "since" and
	 * 1500 gives "users/u7/notes?since=1500". With no current user, or a user without a code, the
	 * URI is returned untouched, without the query pair either.
	 */
	public static String makeURL(String URI, String lastSynchFieldName, Long lastSynch) {
		String url = URI;
		if (url == null || UserDao.getCurrentUser() == null 
				|| UserDao.getCurrentUser().getCode() == null) {
			return url;
		}
		url = url.replace("{user_id}", UserDao.getCurrentUser().getCode());
		// A null lastSynch skips the query pair, just like a negative one.
		if (lastSynch != null && lastSynch >= 0) {
			url += "?" + lastSynchFieldName + "=" + lastSynch;
		}
		return url;
		

	}
	
	@Override
	public Map<String,String> getParams() {
		return mParams;
	}

	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> parsedResponse;
		try {
			// Decodes with the charset from the Content-Type header, or Volley's default when none
			// is named.
			String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// validates the body before building the result
			new JSONObject(responseString);
			parsedResponse = Response.success(new JSONObject(responseString), HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			// A body like "[1]" or plain text fails the JSONObject parse and ends here, so the
			// error listener runs instead of the response listener.
			parsedResponse = Response.error(new ParseError(e));
		}
		return parsedResponse;
	}
	
	
	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
	
	/**
	* Passing some request headers
	* */
	@Override
	public Map getHeaders() throws AuthFailureError {
		// Built fresh on every call, so a token stored after construction is still picked up when
		// Volley sends the request.
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("User-Agent", "gravidanza");
		// Without a logged-in user or token, the request goes out with no X-Auth-Token header.
		if (UserDao.getCurrentUser() != null  && UserDao.getCurrentUser().getAccessToken() != null ) {
			headers.put("X-Auth-Token", UserDao.getCurrentUser().getAccessToken());
		}
		return headers;
	}
}
