/*
 * Carries an API reply: a lastSync value and the per-operation results, both nullable and set only
 * through setters.
 */
package com.belvivex.android.gravidanza.model.api.messages;

import java.util.List;

public class ApiResponse {

	Long lastSync;
	List<ApiOperationResponse> operations;

	public Long getLastSync() {
		return lastSync;
	}

	public void setLastSync(Long lastSync) {
		this.lastSync = lastSync;
	}

	public List<ApiOperationResponse> getOperations() {
		return operations;
	}

	public void setOperations(List<ApiOperationResponse> operations) {
		this.operations = operations;
	}

}
