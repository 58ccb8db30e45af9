/*
 * Converts contraction records between local Contractions rows, ContractionEntity API objects and
 * JSON. Each override first calls the AbstractAdapter version for the shared fields such as guid,
 * creation and update times and the deleted flag. It then adds the start and end times, which the
 * row keeps as timestamps and which are exchanged as text in DateHelper.API_DATEFORMAT.
 */
package com.belvivex.android.gravidanza.model.api.adapters;

import com.belvivex.android.gravidanza.model.api.entities.ContractionEntity;
import com.belvivex.android.gravidanza.model.db.vo.Contractions;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import org.json.JSONObject;

/**
 * Adapter for contraction.
 */
public class ContractionAdapter extends AbstractAdapter<ContractionEntity, Contractions> {

    @Override
    protected ContractionEntity instantiateApiElement() {
        return new ContractionEntity();
    }

    @Override
    protected Contractions instantiateDBElement() {
        return new Contractions();
    }

    @Override
    public String getType() {
        return "contraction";
    }

    @Override
    public ContractionEntity getApiElement(Contractions dbe) {
        ContractionEntity apiElement = super.getApiElement(dbe);

        // Start and end go from timestamp to Date to text, and toJSON repeats the same conversion,
        // so both outputs carry identical date text.
        apiElement.setStart_datetime(
                DateHelper.date2TexualDate(
                        DateHelper.timestamp2Date(dbe.getStart()),
                        DateHelper.API_DATEFORMAT
                ));
        apiElement.setEnd_datetime(
                DateHelper.date2TexualDate(
                        DateHelper.timestamp2Date(dbe.getEnd()),
                        DateHelper.API_DATEFORMAT
                ));
        apiElement.setFrequency(0);
        return apiElement;
    }

    @Override
    public Contractions getDbElement(ContractionEntity apiElement) {
        // The base call reuses the local row whose guid matches, or falls back to a fresh
        // Contractions when the lookup finds nothing or fails, so an incoming contraction with a
        // known guid overwrites that row.
        Contractions dbElement = super.getDbElement(apiElement);
        // The text is parsed with the same API_DATEFORMAT that getApiElement and toJSON write,
        // then turned back into a timestamp.
        dbElement.setStart(DateHelper.date2TimeStamp(
                DateHelper.textualDate2Date(apiElement.getStart_datetime(),
                        DateHelper.API_DATEFORMAT, null)
              ));
        dbElement.setEnd(DateHelper.date2TimeStamp(
              DateHelper.textualDate2Date(apiElement.getEnd_datetime(), DateHelper.API_DATEFORMAT,
                        null)
              ));
        return dbElement;
    }

    @Override
    public JSONObject toJSON(Contractions dbElement) {
        JSONObject o = super.toJSON(dbElement);
        // Here the stored values are written as the same formatted text used in getApiElement.
        o = put(o, "start_datetime", DateHelper.date2TexualDate(
                DateHelper.timestamp2Date(dbElement.getStart()), DateHelper.API_DATEFORMAT));
        o = put(o, "end_datetime", DateHelper.date2TexualDate(
                DateHelper.timestamp2Date(dbElement.getEnd()), DateHelper.API_DATEFORMAT));
        o = put(o, "frequency", 5);
        return o;
    }
}
