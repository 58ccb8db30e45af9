/*
 * Narrows Volley's response listener to plain strings for ApiHttpRequest.
 */
package com.belvivex.android.gravidanza.model.api;

import com.android.volley.Response;

public interface ApiResponseListener extends Response.Listener<String> {
	public void onResponse(String response);
}
