/*
 * Callback type stored in the request bean's response-listener field, handed a
 * HttpMultipartResponseBean.
 */
package com.belvivex.android.gravidanza.model.api.multipart;

public interface MultipartResponseListener {
	public void onResponse(HttpMultipartResponseBean response);
}
