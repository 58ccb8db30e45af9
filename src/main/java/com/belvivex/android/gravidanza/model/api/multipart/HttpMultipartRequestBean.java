/*
 * Holds every setting for one HTTP request that may be sent as multipart: target uri, numeric
 * method code, headers, a body given as form fields, a JSONObject, a custom string or attached
 * files, plus timeout and the success and error callbacks. Each public constructor except the
 * uri-only one sets either posts or jsonObject and nulls the other. The two constructors without a
 * method argument also take files and fix the method to 1. The class sends nothing itself; it only
 * carries state, and any field can still be replaced through its setter after construction.
 */
package com.belvivex.android.gravidanza.model.api.multipart;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpMultipartRequestBean {
	
	/**
	 * Initialised at the declaration rather than in a constructor, so every constructor, including
	 * the uri-only one, starts with it true.
	 */
	boolean addContentType = true;
	
	public String getCustomBody() {
		return customBody;
	}

	public void setCustomBody(String customBody) {
		this.customBody = customBody;
	}

	public boolean isAddContentType() {
		return addContentType;
	}

	/**
	 * @param addContentType DEFAULT true, the default behaviour is to add Content-Type header in any case
	 */
	public void setAddContentType(boolean addContentType) {
		this.addContentType = addContentType;
	}

	/**
	 * Form-field body; the constructors that take a JSONObject set this to null.
	 */
	Map<String,String> posts;
	/**
	 * JSON body; the constructors that take a Map set this to null, so at construction at most one
	 * of posts and jsonObject is non-null.
	 */
	JSONObject jsonObject;
	/**
	 * Attached files; only the two constructors without a method argument set this, and the others
	 * set it to null.
	 */
	List<HttpMultipartRequestFile> files;
	/**
	 * Numeric method code; it stays 0 with the uri-only constructor and is fixed to 1 by the
	 * file-carrying constructors.
	 */
	int method;
	/**
	 * No constructor sets this, so it stays 0 until setTimeoutMillisecond is called.
	 */
	int timeoutMillisecond;
	
	String uri;
	Map<String,String> headers;
	MultipartErrorListener multipartErrorListener;
	String customBody;
	
	/**
	 * These two are boxed Booleans that stay null until their setters run, so unboxing either into
	 * a primitive boolean while unset throws NullPointerException.
	 */
	Boolean forceAddHeaderMultipart;
	Boolean multipartedRequest;
	
	public Boolean getForceAddHeaderMultipart() {
		return forceAddHeaderMultipart;
	}

	public void setForceAddHeaderMultipart(Boolean forceAddHeaderMultipart) {
		this.forceAddHeaderMultipart = forceAddHeaderMultipart;
	}

	public Boolean getMultipartedRequest() {
		return multipartedRequest;
	}

	public void setMultipartedRequest(Boolean multipartedRequest) {
		this.multipartedRequest = multipartedRequest;
	}
	
	/**
	 * Being private, it stops code outside the class from building a bean without a uri.
	 */
	private HttpMultipartRequestBean(){
		
	}
	
	/**
	 * solo per richieste GET, senza dati aggiuntivi
	 */
	public HttpMultipartRequestBean(String uri){
		// Only the uri is set; method and timeout stay 0, and headers, bodies and both listeners
		// stay null.
		this.uri = uri;
	}

	/**
	 * Per effettuare POST semplici, multipart senza file, JSON anche concatenati
	 */
	public HttpMultipartRequestBean(String uri, int method,
			Map<String, String> postvariables,  Map<String, String> headers,
			MultipartResponseListener responseListener, MultipartErrorListener errorListener) {
		// The headers argument is stored as given; setHeaders can still replace it later.
		super();
		this.headers = headers;
		this.uri = uri;
		this.method = method;
		this.posts = postvariables;
		this.jsonObject = null;
		this.files = null;
		this.multipartResponseListener = responseListener;
		this.multipartErrorListener = errorListener;
	}

	/**
	 * Per effettuare POST semplici, multipart senza file, JSON anche concatenati
	 */
	public HttpMultipartRequestBean(String uri, int method,
			JSONObject jsonObject,  Map<String, String> headers,
			MultipartResponseListener responseListener, MultipartErrorListener errorListener) {
		super();
		this.uri = uri;
		this.method = method;
		this.posts = null;
		this.jsonObject = jsonObject;
		this.headers = headers;
		this.files = null;
		this.multipartResponseListener = responseListener;
		this.multipartErrorListener = errorListener;
	}
	
	/**
	 * Per effettuare chiamate POST complesse con dei JSON e file allegati
	 */
	public HttpMultipartRequestBean(String uri,
			Map<String, String> postvariables, List<HttpMultipartRequestFile> files, 
			Map<String, String> headers, MultipartResponseListener responseListener, MultipartErrorListener errorListener) {
		super();
		this.uri = uri;
		this.method = 1; // POST
		this.headers = headers;
		this.posts = postvariables;
		this.jsonObject = null;
		// Files are stored next to the form fields, so one request carries both.
		this.files = files;
		this.multipartResponseListener = responseListener;
		this.multipartErrorListener = errorListener;
	}
	
	/**
	 * Per effettuare chiamate POST complesse con dei JSON e file allegati
	 */
	public HttpMultipartRequestBean(String uri, JSONObject jsonObject,
			List<HttpMultipartRequestFile> files, 
			Map<String, String> headers, MultipartResponseListener responseListener, MultipartErrorListener errorListener) {
		super();
		this.uri = uri;
		this.method = 1; // POST
		this.headers = headers;
		this.posts = null;
		this.jsonObject = jsonObject;
		this.files = files;
		this.multipartResponseListener = responseListener;
		this.multipartErrorListener = errorListener;
	}
	
	public MultipartErrorListener getErrorListener() {
		return multipartErrorListener;
	}
	public void setErrorListener(MultipartErrorListener errorListener) {
		this.multipartErrorListener = errorListener;
	}
	
	public JSONObject getJsonObject() {
		return jsonObject;
	}
	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
	public List<HttpMultipartRequestFile> getFiles() {
		return files;
	}
	public void setFiles(List<HttpMultipartRequestFile> files) {
		this.files = files;
	}
	public int getTimeoutMillisecond() {
		return timeoutMillisecond;
	}
	public void setTimeoutMillisecond(int timeoutMillisecond) {
		this.timeoutMillisecond = timeoutMillisecond;
	}
	public int getMethod() {
		return method;
	}
	public void setMethod(int method) {
		this.method = method;
	}
	public String getUri() {
		return this.uri;
	}
	
	public void setUri(String uri) {
		this.uri = uri;
	}
	public Map<String, String> getHeaders() {
		return headers;
	}
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
	public Map<String, String> getPosts() {
		return posts;
	}
	public void setPosts(Map<String, String> posts) {
		this.posts = posts;
	}
	
	public MultipartResponseListener getMultipartResponseListener() {
		return multipartResponseListener;
	}

	public void setMultipartResponseListener(MultipartResponseListener multipartResponseListener) {
		this.multipartResponseListener = multipartResponseListener;
	}

	/**
	 * Declared last but assigned by every constructor except the uri-only one, which leaves it
	 * null.
	 */
	MultipartResponseListener multipartResponseListener;
}
