/*
 * Wraps the list of operation requests sent together in one API call.
 */
package com.belvivex.android.gravidanza.model.api.messages;

import java.util.List;

public class ApiRequest {

	List<ApiOperationRequest> operations;

	public List<ApiOperationRequest> getOperations() {
		return operations;
	}

	public void setOperations(List<ApiOperationRequest> operations) {
		this.operations = operations;
	}

}
