/*
 * Moves local changes to the server and applies server changes to the local database, one DAO per
 * data type. push gathers every DAO's pending operations, each converted by its matching adapter,
 * into a single ApiRequest and turns it into a JSONObject; it sends nothing itself. pull and
 * pullResponse take a server reply, parse it with Gson into an ApiResponse and route each
 * operation by its dataType, pull through each DAO's sync and pullResponse through resync. Both
 * store the server's last-sync value when at least one operation arrived, then clear the current
 * pregnancy held by PregnancyWheel.
 */
package com.belvivex.android.gravidanza.model.api;

import android.util.Log;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.adapters.ContractionAdapter;
import com.belvivex.android.gravidanza.model.api.adapters.ImageAdapter;
import com.belvivex.android.gravidanza.model.api.adapters.NameAdapter;
import com.belvivex.android.gravidanza.model.api.adapters.NoteAdapter;
import com.belvivex.android.gravidanza.model.api.adapters.PregnancyAdapter;
import com.belvivex.android.gravidanza.model.api.adapters.ReminderAdapter;
import com.belvivex.android.gravidanza.model.api.adapters.TodoAdapter;
import com.belvivex.android.gravidanza.model.api.entities.WNoteAdapter;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationRequest;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationResponse;
import com.belvivex.android.gravidanza.model.api.messages.ApiRequest;
import com.belvivex.android.gravidanza.model.api.messages.ApiResponse;
import com.belvivex.android.gravidanza.model.db.dao.BalanceMeasurementDao;
import com.belvivex.android.gravidanza.model.db.dao.ContractionsDao;
import com.belvivex.android.gravidanza.model.db.dao.ImageDao;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.dao.NameDao;
import com.belvivex.android.gravidanza.model.db.dao.NoteDao;
import com.belvivex.android.gravidanza.model.db.dao.PregnancyDao;
import com.belvivex.android.gravidanza.model.db.dao.ReminderDao;
import com.belvivex.android.gravidanza.model.db.dao.TodoDao;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncronizerManager {

	public static final String API_OPERATION_ADD = "add";
	public static final String API_OPERATION_DELETE = "delete";
	public static final String API_OPERATION_UPDATE = "update";

	public static List<ApiOperationRequest> getAllPendingChanges() {

		List<ApiOperationRequest> apiOperationRequests = new ArrayList<>();
		apiOperationRequests.addAll(new ContractionsDao().getAllPushOperations(new ContractionAdapter()));
		apiOperationRequests.addAll(new ImageDao().getAllPushOperations(new ImageAdapter()));
		apiOperationRequests.addAll(new NoteDao().getAllPushOperations(new NoteAdapter()));
		apiOperationRequests.addAll(new ReminderDao().getAllPushOperations(new ReminderAdapter()));
		apiOperationRequests.addAll(new TodoDao().getAllPushOperations(new TodoAdapter()));
		apiOperationRequests.addAll(new PregnancyDao().getAllPushOperations(new PregnancyAdapter()));
		// Balance measurements are converted with WNoteAdapter, matching the "wnote" type handled
		// when pulling.
		apiOperationRequests.addAll(new BalanceMeasurementDao().getAllPushOperations(new WNoteAdapter()));

		return apiOperationRequests;
	}
	
	public static JSONObject push() {
		// Builds the payload from whatever is pending at call time.
		List<ApiOperationRequest> apiOperationRequests = getAllPendingChanges();
		return push(apiOperationRequests);
	}

	public static JSONObject push(List<ApiOperationRequest> apiOperationRequest) {

		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setOperations(apiOperationRequest);

		Gson gson = new Gson();
		gson.toJson(apiRequest);
				JSONObject jsonObject;
		try {
			// Serializes with Gson, then reparses into org.json so the result fits code that takes
			// a JSONObject, such as ApiJsonRequest's body; if that reparse fails, an empty object
			// is returned rather than null.
			jsonObject = new JSONObject(new Gson().toJson(apiRequest));
		} catch (JSONException e) {
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}
	
	public static void pull(JSONObject response) {

		try {
			if (response != null) {
				Gson gson = new Gson();
				ApiResponse apiResponse = gson.fromJson(response.toString(), ApiResponse.class);

				if (apiResponse != null) {

					List<ApiOperationResponse> apiOperations = apiResponse
							.getOperations();
					// Operations apply in the order the server sent them. A null operation list or
					// a null dataType throws, and the catch below stops the loop. Operations
					// already applied stay applied, while the last-sync update and the pregnancy
					// reset are skipped.
					for (ApiOperationResponse operation : apiOperations) {
						String dataType = operation.getDataType();

						// Matching ignores case, so "Note" and "NOTE" both reach NoteDao; a type
						// not listed here is skipped silently.
						if (dataType.equalsIgnoreCase("contraction")) {
							ContractionsDao cDao = new ContractionsDao();
							cDao.sync(operation, new com.belvivex.android.gravidanza.model.api.adapters.ContractionAdapter());
						} else if (dataType.equalsIgnoreCase("image")) {
							ImageDao imageDao = new ImageDao();
							imageDao.sync(operation,new ImageAdapter());
						} else if (dataType.equalsIgnoreCase("name")) {
							// names are not synced here
						} else if (dataType.equalsIgnoreCase("note")) {
							NoteDao noteDao = new NoteDao();
							noteDao.sync(operation,new NoteAdapter());
						} else if (dataType.equalsIgnoreCase("reminder")) {
							ReminderDao reminderDao = new ReminderDao();
							reminderDao.sync(operation,new ReminderAdapter());
						} else if (dataType.equalsIgnoreCase("todo")) {
							TodoDao todoDao = new TodoDao();
							todoDao.sync(operation,new TodoAdapter());
						} else if (dataType.equalsIgnoreCase("settings")) {
							PregnancyDao settingsDao = new PregnancyDao();
							// Only this type passes the extra true argument to sync.
							settingsDao.sync(operation,new PregnancyAdapter(), true);						
						} else if (dataType.equalsIgnoreCase("wnote")) {
							BalanceMeasurementDao balanceMeasurementDao = new BalanceMeasurementDao();
							balanceMeasurementDao.sync(operation,new WNoteAdapter());
						}
					}

					if (apiOperations != null && apiOperations.size()>0) {
						// Stores the server's value, not the device clock; a reply with no
						// operations leaves the previous last sync in place.
						Long lastSync = apiResponse.getLastSync();
						InternalSettingsDao.setLastSync(lastSync);	
					}
				}
			}
			// Runs even when response is null, since it sits outside the null check.
			PregnancyWheel.setCurrentPregnancy(null);
		} catch (Exception ex) {
			// Logs only the exception's cause and does not rethrow, so callers cannot tell a
			// failed pull from a successful one.
			Log.d("SynchronizerManager","exception! "+ex.getCause());
		}
	}
	
	public static void pullResponse(JSONObject response) {

		// Unlike pull, a null response returns at once, without clearing the current pregnancy.
		if (response != null) {
		try {
			if (response != null) {
				Gson gson = new Gson();
				ApiResponse apiResponse = gson.fromJson(response.toString(), ApiResponse.class);

				if (apiResponse != null) {

					List<ApiOperationResponse> apiOperations = apiResponse
							.getOperations();
					// Failures behave as in pull: the catch stops the loop, and earlier operations
					// stay applied.
					for (ApiOperationResponse operation : apiOperations) {
						String dataType = operation.getDataType();

						if (dataType.equalsIgnoreCase("contraction")) {
							ContractionsDao cDao = new ContractionsDao();
							cDao.resync(operation, new com.belvivex.android.gravidanza.model.api.adapters.ContractionAdapter());
						} else if (dataType.equalsIgnoreCase("image")) {
							ImageDao imageDao = new ImageDao();
							imageDao.resync(operation,new ImageAdapter());
						} else if (dataType.equalsIgnoreCase("name")) {
							NameDao nameDao = new NameDao();
							nameDao.resync(operation,new NameAdapter());
						} else if (dataType.equalsIgnoreCase("note")) {
							// notes are not resynced here
						} else if (dataType.equalsIgnoreCase("reminder")) {
							ReminderDao reminderDao = new ReminderDao();
							reminderDao.resync(operation,new ReminderAdapter());
						} else if (dataType.equalsIgnoreCase("todo")) {
							TodoDao todoDao = new TodoDao();
							todoDao.resync(operation,new TodoAdapter());
						} else if (dataType.equalsIgnoreCase("settings")) {
							PregnancyDao settingsDao = new PregnancyDao();
							settingsDao.resync(operation,new PregnancyAdapter());						
						} else if (dataType.equalsIgnoreCase("wnote")) {
							BalanceMeasurementDao balanceMeasurementDao = new BalanceMeasurementDao();
							balanceMeasurementDao.resync(operation,new WNoteAdapter());
						}
					}

					// Last sync is stored only when operations arrived, as in pull.
					if (apiOperations != null && apiOperations.size()>0) {
						Long lastSync = apiResponse.getLastSync();
						InternalSettingsDao.setLastSync(lastSync);	
					}
				}
			}
			PregnancyWheel.setCurrentPregnancy(null);
		} catch (Exception ex) {
			Log.d("SynchronizerManager","exception! "+ex.getCause());
		}
		}
	}


}
