/*
 * Maps weight notes between WNoteEntity and the local BalanceMeasurement record, copying weight
 * and time unchanged in both directions, and adds those two fields to the base JSON.
 */
package com.belvivex.android.gravidanza.model.api.adapters;

import com.belvivex.android.gravidanza.model.api.entities.WNoteEntity;
import com.belvivex.android.gravidanza.model.db.vo.BalanceMeasurement;

import org.json.JSONObject;

public class WNoteAdapted extends AbstractAdapter<WNoteEntity, BalanceMeasurement> {
    @Override
    protected WNoteEntity instantiateApiElement() {
        return new WNoteEntity();
    }

    @Override
    protected BalanceMeasurement instantiateDBElement() {
        return new BalanceMeasurement();
    }

    @Override
    public String getType() {
        return "wnote";
    }

    @Override
    public WNoteEntity getApiElement(BalanceMeasurement dbEntity) {
        WNoteEntity v = super.getApiElement(dbEntity);
        v.setWeight(dbEntity.getWeight());
        v.setWhen(dbEntity.getWhenDate());
        return v;
    }

    @Override
    public BalanceMeasurement getDbElement(WNoteEntity apiEntity) {
        BalanceMeasurement v = super.getDbElement(apiEntity);
        v.setWeight(apiEntity.getWeight());
        // The API when field maps to whenDate locally with no conversion.
        v.setWhenDate(apiEntity.getWhen());
        return v;
    }

    @Override
    public JSONObject toJSON(BalanceMeasurement entity) {
        JSONObject j = super.toJSON(entity);

        if (entity.getWeight() != null) {
            j = put(j, "weight", entity.getWeight());
        } else {
            // A missing weight is sent as boolean false rather than omitted. A time that is
            // missing or not positive adds no when key.
            j = put(j, "weight", false);
        }

        if (entity.getWhenDate() != null && entity.getWhenDate() > 0) {
            j = put(j, "when", entity.getWhenDate());
        }
        return j;
    }
}
