/*
 * Builds HttpMultipartRequestBean instances from separate arguments and, in the instance methods,
 * starts an HttpMultipartAsyncTask with them at once. The instance methods each fill a bean, call
 * execute and return the running task. The two static methods only fill and return a bean, which
 * the overload taking a bean can start later. Overloads differ by body kind (form fields, a
 * JSONObject or a raw string) and by whether addContentType is set. The task reads method 1 as
 * POST, 3 as DELETE and any other value as GET.
 */
package com.belvivex.android.gravidanza.model.api.multipart;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpMultipartDispatcher {

	/**
	 * Form-field overload that leaves addContentType at the bean's default. The explicit multipart
	 * flag is not set, so posts become multipart parts when files is non-empty and a form-encoded
	 * body otherwise.
	 */
	public HttpMultipartAsyncTask genericHttpMultipartAsyncTask(Context context,
			int method, String uri, Map<String, String> headers,
			Map<String, String> posts, List<HttpMultipartRequestFile> files,
			int timeoutMillisecond,
			final MultipartResponseListener multipartResponseListener,
			final MultipartErrorListener multipartErrorListener) {

		HttpMultipartRequestBean httpMultipartRequestBean = new HttpMultipartRequestBean(
				uri);
		httpMultipartRequestBean.setMethod(method);
		httpMultipartRequestBean.setHeaders(headers);
		httpMultipartRequestBean.setPosts(posts);
		httpMultipartRequestBean.setFiles(files);
		httpMultipartRequestBean.setTimeoutMillisecond(timeoutMillisecond);
		httpMultipartRequestBean
				.setMultipartResponseListener(multipartResponseListener);
		httpMultipartRequestBean.setErrorListener(multipartErrorListener);

		HttpMultipartAsyncTask httpMultipartAsyncTask = new HttpMultipartAsyncTask();
		// AsyncTask.execute must be called on the main thread, and the task it starts can run only
		// once.
		httpMultipartAsyncTask.execute(httpMultipartRequestBean);
		return httpMultipartAsyncTask;
	}
	
	/**
	 * Builds the same form-field bean with an explicit addContentType but does not start it; pass
	 * it to the overload that takes a bean.
	 */
	public static HttpMultipartRequestBean createMultipartRequestBean(String uri, int method,
			Map<String, String> headers, boolean addContentType, Map<String, String> posts, 
			List<HttpMultipartRequestFile> files, int timeoutMillisecond, 
			final MultipartResponseListener multipartResponseListener,
			final MultipartErrorListener multipartErrorListener) {
			HttpMultipartRequestBean httpMultipartRequestBean = new HttpMultipartRequestBean(
				uri);
		httpMultipartRequestBean.setMethod(method);
		httpMultipartRequestBean.setHeaders(headers);
		httpMultipartRequestBean.setAddContentType(addContentType);
		httpMultipartRequestBean.setPosts(posts);
		httpMultipartRequestBean.setFiles(files);
		
		httpMultipartRequestBean.setTimeoutMillisecond(timeoutMillisecond);
		httpMultipartRequestBean
				.setMultipartResponseListener(multipartResponseListener);
		httpMultipartRequestBean.setErrorListener(multipartErrorListener);
		
		return httpMultipartRequestBean;
	}
	
/**
 * Same as above but with a raw string body. Because the task writes a custom body in place of
 * everything else, the files set here are not uploaded. With addContentType true and files
 * present, the header still announces multipart/form-data.
 */
public static HttpMultipartRequestBean createMultipartRequestBean(String uri, int method,
			Map<String, String> headers, boolean addContentType, String customPost, 
			List<HttpMultipartRequestFile> files, int timeoutMillisecond, 
			final MultipartResponseListener multipartResponseListener,
			final MultipartErrorListener multipartErrorListener) {
			HttpMultipartRequestBean httpMultipartRequestBean = new HttpMultipartRequestBean(
				uri);
		httpMultipartRequestBean.setMethod(method);
		httpMultipartRequestBean.setHeaders(headers);
		httpMultipartRequestBean.setAddContentType(addContentType);
		httpMultipartRequestBean.setCustomBody(customPost);
		httpMultipartRequestBean.setFiles(files);
		
		httpMultipartRequestBean.setTimeoutMillisecond(timeoutMillisecond);
		httpMultipartRequestBean
				.setMultipartResponseListener(multipartResponseListener);
		httpMultipartRequestBean.setErrorListener(multipartErrorListener);
		
		return httpMultipartRequestBean;
	}

	/**
	 * Starts a bean built elsewhere, such as by a static method above. A null bean fails inside
	 * the task before the listeners are read, so no listener is called.
	 */
	public HttpMultipartAsyncTask genericHttpMultipartAsyncTask(Context context,
			HttpMultipartRequestBean httpMultipartRequestBean) {
		HttpMultipartAsyncTask httpMultipartAsyncTask = new HttpMultipartAsyncTask();
		httpMultipartAsyncTask.execute(httpMultipartRequestBean);
		return httpMultipartAsyncTask;
	}

	/**
	 * Like the first overload but with addContentType given; when true, files lead to a multipart
	 * Content-Type and posts alone to the form-encoded one.
	 */
	public HttpMultipartAsyncTask genericHttpMultipartAsyncTask(Context context,
			int method, String uri, Map<String, String> headers,
			boolean addContentType, Map<String, String> posts,
			List<HttpMultipartRequestFile> files, int timeoutMillisecond,
			final MultipartResponseListener multipartResponseListener,
			final MultipartErrorListener multipartErrorListener) {

		HttpMultipartRequestBean httpMultipartRequestBean = new HttpMultipartRequestBean(
				uri);
		httpMultipartRequestBean.setMethod(method);
		httpMultipartRequestBean.setHeaders(headers);
		httpMultipartRequestBean.setAddContentType(addContentType);
		httpMultipartRequestBean.setPosts(posts);
		httpMultipartRequestBean.setFiles(files);
		httpMultipartRequestBean.setTimeoutMillisecond(timeoutMillisecond);
		httpMultipartRequestBean
				.setMultipartResponseListener(multipartResponseListener);
		httpMultipartRequestBean.setErrorListener(multipartErrorListener);

		HttpMultipartAsyncTask httpMultipartAsyncTask = new HttpMultipartAsyncTask();
		httpMultipartAsyncTask.execute(httpMultipartRequestBean);
		return httpMultipartAsyncTask;
	}

	/**
	 * JSON object overload. The task never sets a JSON Content-Type for it: with no files or posts
	 * it adds only Accept: application/json.
	 */
	public HttpMultipartAsyncTask genericHttpMultipartAsyncTask(Context context,
			int method, String uri, Map<String, String> headers,
			JSONObject jsonObject, List<HttpMultipartRequestFile> files,
			int timeoutMillisecond,
			final MultipartResponseListener multipartResponseListener,
			final MultipartErrorListener multipartErrorListener) {

		HttpMultipartRequestBean httpMultipartRequestBean = new HttpMultipartRequestBean(
				uri);
		httpMultipartRequestBean.setMethod(method);
		httpMultipartRequestBean.setHeaders(headers);
		httpMultipartRequestBean.setJsonObject(jsonObject);
		httpMultipartRequestBean.setFiles(files);
		httpMultipartRequestBean.setTimeoutMillisecond(timeoutMillisecond);
		httpMultipartRequestBean
				.setMultipartResponseListener(multipartResponseListener);
		httpMultipartRequestBean.setErrorListener(multipartErrorListener);

		HttpMultipartAsyncTask httpMultipartAsyncTask = new HttpMultipartAsyncTask();
		httpMultipartAsyncTask.execute(httpMultipartRequestBean);
		return httpMultipartAsyncTask;
	}

	/**
	 * As the JSON object overload above, with addContentType chosen by the caller; false leaves
	 * all content headers to the headers map.
	 */
	public HttpMultipartAsyncTask genericHttpMultipartAsyncTask(Context context,
			int method, String uri, Map<String, String> headers,
			boolean addContentType, JSONObject jsonObject,
			List<HttpMultipartRequestFile> files, int timeoutMillisecond,
			final MultipartResponseListener multipartResponseListener,
			final MultipartErrorListener multipartErrorListener) {

		HttpMultipartRequestBean httpMultipartRequestBean = new HttpMultipartRequestBean(
				uri);
		httpMultipartRequestBean.setMethod(method);
		httpMultipartRequestBean.setHeaders(headers);
		httpMultipartRequestBean.setAddContentType(addContentType);
		httpMultipartRequestBean.setJsonObject(jsonObject);
		httpMultipartRequestBean.setFiles(files);
		httpMultipartRequestBean.setTimeoutMillisecond(timeoutMillisecond);
		httpMultipartRequestBean
				.setMultipartResponseListener(multipartResponseListener);
		httpMultipartRequestBean.setErrorListener(multipartErrorListener);

		HttpMultipartAsyncTask httpMultipartAsyncTask = new HttpMultipartAsyncTask();
		httpMultipartAsyncTask.execute(httpMultipartRequestBean);
		return httpMultipartAsyncTask;
	}

	/**
	 * Raw string overload; the string becomes the whole body, so files passed here are not sent,
	 * and addContentType keeps the bean's default.
	 */
	public HttpMultipartAsyncTask genericHttpMultipartAsyncTask(Context context,
			int method, String uri, Map<String, String> headers, String json,
			List<HttpMultipartRequestFile> files, int timeoutMillisecond,
			final MultipartResponseListener multipartResponseListener,
			final MultipartErrorListener multipartErrorListener) {

		HttpMultipartRequestBean httpMultipartRequestBean = new HttpMultipartRequestBean(
				uri);
		httpMultipartRequestBean.setMethod(method);
		httpMultipartRequestBean.setHeaders(headers);
		httpMultipartRequestBean.setCustomBody(json);
		httpMultipartRequestBean.setFiles(files);
		httpMultipartRequestBean.setTimeoutMillisecond(timeoutMillisecond);
		httpMultipartRequestBean
				.setMultipartResponseListener(multipartResponseListener);
		httpMultipartRequestBean.setErrorListener(multipartErrorListener);

		HttpMultipartAsyncTask httpMultipartAsyncTask = new HttpMultipartAsyncTask();
		httpMultipartAsyncTask.execute(httpMultipartRequestBean);
		return httpMultipartAsyncTask;
	}
	
	public HttpMultipartAsyncTask genericHttpMultipartAsyncTask(Context context,
			int method, String uri, Map<String, String> headers, boolean addContentType, String json,
			List<HttpMultipartRequestFile> files, int timeoutMillisecond,
			final MultipartResponseListener multipartResponseListener,
			final MultipartErrorListener multipartErrorListener) {

		HttpMultipartRequestBean httpMultipartRequestBean = new HttpMultipartRequestBean(
				uri);
		httpMultipartRequestBean.setMethod(method);
		httpMultipartRequestBean.setHeaders(headers);
		// The bean always gets false whatever is passed, so the task adds no Content-Type or
		// Accept header and the headers map must carry any that are needed.
		httpMultipartRequestBean.setAddContentType(false);
		httpMultipartRequestBean.setCustomBody(json);
		httpMultipartRequestBean.setFiles(files);
		httpMultipartRequestBean.setTimeoutMillisecond(timeoutMillisecond);
		httpMultipartRequestBean
				.setMultipartResponseListener(multipartResponseListener);
		httpMultipartRequestBean.setErrorListener(multipartErrorListener);

		HttpMultipartAsyncTask httpMultipartAsyncTask = new HttpMultipartAsyncTask();
		httpMultipartAsyncTask.execute(httpMultipartRequestBean);
		return httpMultipartAsyncTask;
	}

}
