/*
 * Reads diary notes by date range or single day and keeps a static cache of the most recent note.
 * setLastNote replaces the cache only with a note dated at or after the cached one, getLastNote
 * fills an empty cache from the database over the current pregnancy's span, and resetDao clears
 * it. Date bounds come from DateHelper day boundaries.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.adapters.NoteAdapter;
import com.belvivex.android.gravidanza.model.api.entities.NoteEntity;
import com.belvivex.android.gravidanza.model.db.vo.Note;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteDao extends AbstractDao<Note, NoteEntity, NoteAdapter> {

    /**
     * Shared by all callers; null means not loaded yet or cleared by resetDao.
     */
    private static Note lastNote;

    @Override
    Note instantiateDbElement() {
        return new Note();
    }

    @Override
    NoteEntity instantiateApiElement(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, NoteEntity.class);
    }

    /**
     * Resets the Dao
     */
    public static void resetDao() {
        lastNote = null;
    }

    public static void setLastNote(Note last) {
        if (last != null) {
            if (lastNote == null) {
                lastNote = last;
            } else {
                // A cached note without a date is always replaced, a dateless new note never
                // replaces a dated one, and on equal dates the latest call wins.
                Long d = lastNote.getNoteDate();
                Long dactual = last.getNoteDate();
                if (d == null)
                    lastNote = last;
                else if ((dactual != null) && (d <= dactual)) {
                    lastNote = last;
                }
            }
        }
    }

    public static Note getLastNote() {
        if (lastNote == null)
            loadLastNote();
        return lastNote;
    }

    public static List<Note> getAll(long s, long e) {
        String where = "note_date >= ? AND note_date <= ? AND  deleted < ?";
        // Both bounds pass through getStartingDay; results come newest first, and rows with a NULL
        // deleted fail the comparison.
        String[] args = new String[]{DateHelper.getStartingDay(s) + "", DateHelper.getStartingDay(e) + "", "1"};
        List<Note> notes = Note.find(Note.class, where, args, null, "note_date DESC", null);
        return notes;
    }

    public static Note getFromDay(long d) {
        Calendar c = new GregorianCalendar();
        // The Calendar only converts d to a Date and back; the window spans from the start to the
        // end of the day containing d.
        c.setTime(DateHelper.timestamp2Date(d));

        String where = "note_date >= ? AND note_date <= ? AND  deleted < ?";
        String[] args = new String[]{DateHelper.getStartingDay(d) + "",
                DateHelper.getEndingDay(DateHelper.date2TimeStamp(c.getTime())) + "", "1"};
        List<Note> notes = Note.find(Note.class, where, args, null, "note_date DESC", null);
        if ((notes != null) && (notes.size() > 0)) {
            return notes.get(0);
        } else {
            return null;
        }
    }

    public static Map<String, Note> getAllInMap(long s, long e) {
        Map<String, Note> notes = new HashMap<>();
        List<Note> nts = getAll(s, e);
        if (nts != null) {
            for (Note n : nts) {
                // Keys are dates in ITALIAN_DATEFORMAT, so for two notes on one day the older,
                // coming later in the newest-first list, overwrites the newer.
                String d = DateHelper.date2TexualDate(DateHelper.timestamp2Date(n.getNoteDate()), DateHelper.ITALIAN_DATEFORMAT);
                notes.put(d, n);
            }
        }
        return notes;
    }

    private static void loadLastNote() {
        // The range runs from the pregnancy's getDumRet value to its expected date, or to today if
        // that date has passed; the limit "1" keeps only the newest note. If nothing matches the
        // cache stays null and the next getLastNote queries again.
        Long s = PregnancyWheel.getCurrentPregnancy().getDumRet();
        Long e = PregnancyWheel.getCurrentPregnancy().getExpectedDate();
        if (e < DateHelper.date2TimeStamp(new Date())) { // expected date already passed
            e = DateHelper.date2TimeStamp(new Date());
        }
        String where = "note_date >= ? AND note_date <= ? AND  deleted < ?";
        String[] args = new String[]{DateHelper.getStartingDay(s) + "", DateHelper.getStartingDay(e) + "", "1"};
        List<Note> nts = Note.find(Note.class, where, args, null, "note_date DESC", "1");
        if ((nts != null) && (nts.size() > 0)) {
            lastNote = nts.get(0);
        }
    }
}
