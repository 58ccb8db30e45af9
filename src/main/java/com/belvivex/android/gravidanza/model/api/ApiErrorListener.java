/*
 * Volley error-listener type taken by the app's API calls; it redeclares onErrorResponse without
 * adding behaviour.
 */
package com.belvivex.android.gravidanza.model.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public interface ApiErrorListener extends Response.ErrorListener {
    abstract public void onErrorResponse(VolleyError volleyError);
}
