/*
 * Volley listener type whose response value is a Gson instance; it redeclares onResponse
 * unchanged.
 */
package com.belvivex.android.gravidanza.model.api;

import com.android.volley.Response;
import com.google.gson.Gson;

public interface ApiGsonResponseListener extends Response.Listener<Gson> {
    abstract public void onResponse(Gson gson);
}
