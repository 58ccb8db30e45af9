/*
 * Narrows Volley's response listener to JSON objects, giving the API requests one named callback
 * type.
 */
package com.belvivex.android.gravidanza.model.api;

import com.android.volley.Response;

import org.json.JSONObject;

public interface ApiJsonResponseListener extends Response.Listener<JSONObject> {
	public void onResponse(JSONObject response);
}
