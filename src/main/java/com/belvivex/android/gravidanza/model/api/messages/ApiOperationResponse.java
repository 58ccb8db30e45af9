package com.belvivex.android.gravidanza.model.api.messages;

import java.util.Map;

/**
 * One operation sent back by the server: its name and its payload, whose "type" key tells the
 * data type.
 */
public class ApiOperationResponse {

	String op;
	Map<String, Object> data;

	public String getOp() {
		return op;
	}

	/**
	 * May be null; getDataType allows for that.
	 */
	public Map<String, Object> getData() {
		return data;
	}

	public String getDataType() {
		String type = null;
		// Same rule as ApiOperationRequest: null without data or "type", "" for a null "type".
		if (data != null && data.containsKey("type")) {
			if (data.get("type") != null) {
				// Any non-null value is turned into text with toString, so a non-string type still
				// gives a string.
				type = data.get("type").toString();
			} else {
				type = "";
			}
		}
		return type;
	}

}
