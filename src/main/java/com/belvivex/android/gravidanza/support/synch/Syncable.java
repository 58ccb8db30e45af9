package com.belvivex.android.gravidanza.support.synch;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Contract each synchronised model fulfils: build its upload URL and form payload, read server
 * JSON, write locally, and react after sync.
 */
public interface Syncable {
	public String getPostURL();
	public List<NameValuePair> getPostMessage();
	public String getReadURL();
	public void setObjectWithJSON(JSONObject obj);
	public boolean syncDB();
	public void actionsAfterSync();
}
