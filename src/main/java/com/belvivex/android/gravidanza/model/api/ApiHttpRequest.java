/*
 * Wraps a Volley string request around the app's own listener types. The static parseURL runs
 * before the superclass constructor, so for GET the params are folded into the URL the request is
 * sent to, while every method also keeps the same map for getParams. Volley calls
 * parseNetworkResponse to decode the body bytes, then hands the string to deliverResponse, which
 * forwards it to the response listener; failures go to the error listener given to super.
 */
package com.belvivex.android.gravidanza.model.api;

import android.net.Uri;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class ApiHttpRequest extends Request<String> {
	
	
	private int method;
	/**
	 * Same map given to the constructor, returned unchanged by getParams.
	 */
	private Map<String, String> mParams;
	/**
	 * Receives the decoded body; if null, delivering a success throws NullPointerException.
	 */
	private final ApiResponseListener mListener;
    private final ApiErrorListener mErrorListener;
	
	/**
	 * For GET, joins params as URL-encoded key=value pairs with "&" in map order; e.g.
	 * {a=1,b=2} gives "URI?a=1&b=2", and {q=a b} gives "URI?q=a%20b". An empty map still appends
	 * "?". Other methods keep the URI unchanged.
	 */
	private static String parseURL(String URI, int method, Map<String, String> params) {
		// Only GET gets a query string; with null params this throws NullPointerException while
		// the request is still being built.
		if (method == Request.Method.GET) {
			String paramsFlatted = "";
			for (String key : params.keySet()) {
				if (paramsFlatted.length() > 0) {paramsFlatted += "&";}
				paramsFlatted += Uri.encode(key) + "=" + Uri.encode(params.get(key));
			}
			return URI + "?" + paramsFlatted;
		}
		return URI;
	}
	
	public ApiHttpRequest(int method, String URI, Map<String, String> params, ApiResponseListener mListener, ApiErrorListener mErrorListener) {
		// parseURL must be static because it runs before this object exists; the error listener
		// goes to Request so Volley can call it on failure.
		super(method, parseURL(URI, method, params), mErrorListener);
		this.method = method;
		if (method == Request.Method.POST) {
			String paramsFlatted = "";
			for (String key : params.keySet()) {
				if (paramsFlatted.length() > 0) {paramsFlatted += "&";}
				paramsFlatted += key + "=" + params.get(key);
			}
			this.mParams = params;
		} else {
			this.mParams = params;
		}
		this.mListener = mListener;
		this.mErrorListener = mErrorListener;
	}
	
	/**
	 * Convenience form for fire-and-forget calls: both listeners only write to the "API response"
	 * log tag.
	 */
	public ApiHttpRequest(int method, String URI, HashMap<String, String> params) {
		this(method, URI, params, new ApiResponseListener() {

			@Override
			public void onResponse(String response) {
				Log.d("API response", response);
			}
			
			
			
		}, new ApiErrorListener() {

			@Override
			public void onErrorResponse(VolleyError response) {
				// getMessage can be null, and String.valueOf turns that into the text "null"
				// before it is logged.
				Log.d("API response", String.valueOf(response.getMessage()));
			}
			
			
			
		});
	}
	
	
	 /**
	* @return
	* Params for POST method
	*/
	@Override
	public Map<String, String> getParams() {
		// Returns the constructor's map for any method, so a GET carries its params both in the
		// URL and here.
		return mParams;
	}
	
	
	/**
	* @param response
	* @return Response<String>
	* parse networkResponse to retrive the proper string
	*/
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> parsedResponse;
		try {
			// Decodes with the charset named in the Content-Type header, or Volley's default when
			// the header names none.
			String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			parsedResponse = Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any failure, such as an unknown charset name, becomes a ParseError that Volley
			// routes to the error listener instead of deliverResponse.
			parsedResponse = Response.error(new ParseError(e));
		}
		return parsedResponse;
	}
	
	/**
	* @param response
	* deliver networkResponse to the response listener
	*/
	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}





}
