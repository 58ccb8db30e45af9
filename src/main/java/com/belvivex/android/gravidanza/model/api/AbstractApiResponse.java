/*
 * Abstract Volley string-response listener that leaves onResponse for subclasses to implement.
 */
package com.belvivex.android.gravidanza.model.api;

import com.android.volley.Response;

public abstract class AbstractApiResponse implements Response.Listener<String> {
    @Override
    abstract public void onResponse(String s);
}
