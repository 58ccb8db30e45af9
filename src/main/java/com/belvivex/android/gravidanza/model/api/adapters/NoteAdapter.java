/*
 * Converts daily notes between local Note rows, NoteEntity API objects and JSON. The symptom
 * fields are integers in the row but strings in the entity, so getApiElement formats them by
 * string concatenation and getDbElement reads them back through string2Integer. The note date is
 * exchanged in DateHelper.ITALIAN_DATEFORMAT rather than the API format used by the other
 * adapters, and toJSON sends the integers themselves.
 */
package com.belvivex.android.gravidanza.model.api.adapters;

import android.util.Log;

import com.belvivex.android.gravidanza.model.api.entities.NoteEntity;
import com.belvivex.android.gravidanza.model.db.vo.Note;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import org.json.JSONObject;

/**
 * Adapter class that manage the note entity.
 */
public class NoteAdapter extends AbstractAdapter<NoteEntity, Note> {

    @Override
    protected NoteEntity instantiateApiElement() {
        return new NoteEntity();
    }

    @Override
    protected Note instantiateDBElement() {
        return new Note();
    }

    @Override
    public String getType() {
        return "note";
    }

    @Override
    public NoteEntity getApiElement(Note toAdapte) {
        NoteEntity adapted = super.getApiElement(toAdapte);
        adapted.setNote(toAdapte.getNote());
        adapted.setNote_date(DateHelper.date2TexualDate(
                DateHelper.timestamp2Date(toAdapte.getNoteDate()),
                DateHelper.ITALIAN_DATEFORMAT
        ));
        // A null value becomes the text "null". string2Integer fails both numeric parses on it and
        // returns null, so a missing symptom stays null across the round trip.
        adapted.setUrination("" + toAdapte.getUrination());
        adapted.setHearthburn("" + toAdapte.getHearthburn());
        adapted.setBack("" + toAdapte.getBack());
        adapted.setSleep("" + toAdapte.getSleep());
        adapted.setConstipation("" + toAdapte.getConstipation());
        adapted.setCraving("" + toAdapte.getCraving());
        adapted.setMood("" + toAdapte.getMood());
        adapted.setNausea("" + toAdapte.getNausea());
        return adapted;
    }

    /**
     * "true" and "false" map to 1 and 0, ignoring case. Other text is tried as an int, then as a
     * double truncated toward zero. For example "TRUE" gives 1, "4" gives 4, "2.7" gives 2 and
     * "-1.5" gives -1, while null, "" or "abc" give null.
     */
    private Integer string2Integer(String value) {
        Integer output = null;
        if (value != null && value.length() >= 1) {
            if (value.equalsIgnoreCase("true")) {
                output = 1;
            } else if (value.equalsIgnoreCase("false")) {
                output = 0;
            } else {
                try {
                    output = Integer.parseInt(value);
                } catch (Exception e) {
                    // parseException
                }
                if (output == null) {
                    try {
                        Double dbl = Double.parseDouble(value);

                        if (dbl != null) {
                            output = dbl.intValue();
                            Log.d("val", output.toString());
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return output;
    }

    private String integer2String(Integer value) {
        return "" + value;
    }

    @Override
    public Note getDbElement(NoteEntity toAdapte) {
        Note adapted = super.getDbElement(toAdapte);
        // The date is parsed with ITALIAN_DATEFORMAT to match the text that getApiElement
        // produces.
        adapted.setNoteDate(DateHelper.
                date2TimeStamp(DateHelper.textualDate2Date(toAdapte.getNote_date(),
                        DateHelper.ITALIAN_DATEFORMAT, null))
              );
        adapted.setUrination(string2Integer(toAdapte.getUrination()));
        adapted.setHearthburn(string2Integer(toAdapte.getHearthburn()));
        adapted.setBack(string2Integer(toAdapte.getBack()));
        adapted.setSleep(string2Integer(toAdapte.getSleep()));
        adapted.setConstipation(string2Integer(toAdapte.getConstipation()));
        adapted.setCraving(string2Integer(toAdapte.getCraving()));
        adapted.setMood(string2Integer(toAdapte.getMood()));
        adapted.setNausea(string2Integer(toAdapte.getNausea()));
        adapted.setNote(toAdapte.getNote());
        return adapted;
    }

    @Override
    public JSONObject toJSON(Note dbe) {
        JSONObject o = super.toJSON(dbe);

        // JSONObject.put removes the key when the value is null, so a null urination, back,
        // constipation, craving, hearthburn, note or sleep value is simply absent from the JSON.
        o = put(o, "urination", dbe.getUrination());
        o = put(o, "back", dbe.getBack());
        o = put(o, "constipation", dbe.getConstipation());
        o = put(o, "craving", dbe.getCraving());
        o = put(o, "hearthburn", dbe.getHearthburn());
        // Mood and nausea are the exception: a null value is sent as false, so these two keys are
        // always present.
        if (dbe.getMood() == null) {
            o = put(o, "mood", false);
        } else {
            o = put(o, "mood", dbe.getMood());
        }

        if (dbe.getNausea() == null) {
            o = put(o, "nausea", false);
        } else {
            o = put(o, "nausea", dbe.getNausea());
        }
        o = put(o, "note", dbe.getNote());
        o = put(o, "note_date",
                DateHelper.date2TexualDate(DateHelper.timestamp2Date(dbe.getNoteDate()),
                        DateHelper.ITALIAN_DATEFORMAT)
              );
        o = put(o, "sleep", dbe.getSleep());
        return o;
    }
}
