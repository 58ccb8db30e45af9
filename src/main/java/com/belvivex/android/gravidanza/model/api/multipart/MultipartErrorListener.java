/*
 * Callback type stored in the request bean's error-listener field, handed a
 * HttpMultipartResponseBean.
 */
package com.belvivex.android.gravidanza.model.api.multipart;

public interface MultipartErrorListener {
	public void onErrorResponse(HttpMultipartResponseBean error);
}
