/*
 * Maps weight notes between the API form (WNoteEntity) and the database form (BalanceMeasurement),
 * and writes the database form to JSON under the WNOTE type. Each conversion starts from the
 * element the base adapter returns, then copies the weight and the timestamp, which the API names
 * when and the database names whenDate.
 */
package com.belvivex.android.gravidanza.model.api.entities;

import com.belvivex.android.gravidanza.model.api.adapters.AbstractAdapter;
import com.belvivex.android.gravidanza.model.db.vo.BalanceMeasurement;

import org.json.JSONObject;

public class WNoteAdapter extends
		AbstractAdapter<WNoteEntity, BalanceMeasurement> {

	@Override
	public WNoteEntity instantiateApiElement() {
		return new WNoteEntity();
	}

	@Override
	public BalanceMeasurement instantiateDBElement() {
		return new BalanceMeasurement();
	}

	@Override
	public String getType() {
		return ApiElementTypes.WNOTE;
	}

	@Override
	public BalanceMeasurement getDbElement(final WNoteEntity toAdaptee) {
		// Calling super first keeps what the base adapter fills in; only weight and date are set
		// after it.
		final BalanceMeasurement adapted = super.getDbElement(toAdaptee);
		adapted.setWeight(toAdaptee.getWeight());
		adapted.setWhenDate(toAdaptee.getWhen());
		return adapted;
	}

	@Override
	public WNoteEntity getApiElement(final BalanceMeasurement toAdaptee) {
		final WNoteEntity adapted = super.getApiElement(toAdaptee);
		adapted.setWeight(toAdaptee.getWeight());
		adapted.setWhen(toAdaptee.getWhenDate());
		return adapted;
	}

	@Override
	public JSONObject toJSON(final BalanceMeasurement entity) {
		JSONObject jsonObject = super.toJSON(entity);
		// The weight is sent as stored, so 62.5 is sent as 62.5. A null weight is passed to put
		// as null.
		jsonObject = put(jsonObject, "weight", entity.getWeight());
		// The database whenDate goes out under the key "when", matching the API field name.
		return put(jsonObject, "when", entity.getWhenDate());
	}

}
