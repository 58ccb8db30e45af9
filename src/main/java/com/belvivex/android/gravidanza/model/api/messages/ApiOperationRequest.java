/*
 * Holds one API operation as an op name plus a data map. Both setData overloads drop entries whose
 * value is null and store null instead of a map left empty. getDataType reads the "type" entry
 * back out of that map.
 */
package com.belvivex.android.gravidanza.model.api.messages;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.entities.ApiElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ApiOperationRequest {

	String op;
	Map<String, Object> data;

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public Map<String, Object> getData() {
		return data;
	}

	/**
	 * Null-valued entries are removed through the given map's key set, so the caller's map is
	 * changed too. An empty or null argument is stored unchanged.
	 */
	public void setData(Map<String, Object> data) {
		if (data == null || data.isEmpty()) {

		} else {
			Set<String> keys = data.keySet();
			Iterator<String> keysIterator = keys.iterator();
			while (keysIterator.hasNext()) {
				if (data.get(keysIterator.next()) == null) {
					keysIterator.remove();
				}
			}
			if (data.size() < 1) {
				data = null;
			}

		}
		this.data = data;
	}
	
	/**
	 * Converts the element to JSON and back with Gson into a HashMap, then passes it through the
	 * map overload. A null element leaves the current data untouched.
	 */
	public void setData(ApiElement data){
		Map<String, Object> map = new HashMap<>();
		if (data != null) {
			String gson = (new Gson()).toJson(data);
			if (gson != null) {
				this.setData((new Gson()).fromJson(gson, map.getClass()));
			}
		}

	}

	/**
	 * Returns null when there is no map or no "type" key, and "" when the key is present with a
	 * null value.
	 */
	public String getDataType() {
		String type = null;
		if (data != null && data.containsKey("type")) {
			if (data.get("type") != null) {
				type = data.get("type").toString();
			} else {
				type = "";
			}
		}
		return type;
	}

}
