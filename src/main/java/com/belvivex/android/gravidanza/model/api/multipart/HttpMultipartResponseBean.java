package com.belvivex.android.gravidanza.model.api.multipart;

import java.util.List;
import java.util.Map;

/**
 * Outcome of one request: the body (or the server's error body), the status code, the headers, and
 * the exception with its message when it failed.
 */
public class HttpMultipartResponseBean {

	String response;
	/**
	 * Stays 0 until set.
	 */
	int responseCode;
	Map<String, List<String>> headers;
	/**
	 * error and responseError stay null unless set.
	 */
	Exception error;
	/**
	 * Kept apart from response, which holds the body.
	 */
	String responseError;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	public void setResponseError(String responseError) {
		this.responseError = responseError;
	}

}
