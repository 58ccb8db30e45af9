/*
 * Seeds and looks up per-day texts keyed by pregnancy day number. installData loads them once from
 * a bundled SQL asset, and each lookup returns the text of the first non-deleted row for a day
 * number, or an empty string when none has text. getByTimestamp derives the day number by
 * temporarily making the given pregnancy current in PregnancyWheel.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import android.content.Context;

import com.orm.SugarDb;
import com.belvivex.android.gravidanza.model.db.vo.Notegiornata;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;

public class NotegiornataDao {

    /**
     * Resets the Dao
     */
    public static void resetDao() {
    }

    public static void installData(Context context) {
        // Same guard as the names seeding: it runs only while fewer than two rows are not deleted,
        // and a failure is caught and ends the load.
        if (Notegiornata.count(
                Notegiornata.class,
                "(deleted < ? ) OR (deleted IS NULL)",
                new String[]{"1"}) < 2) {
            try {
                // saves a placeholder row marked as deleted
                Notegiornata d = new Notegiornata();
                d.setDeleted(1);
                d.save();


                // prepare the SugarDB object (used when there is a cospicuous
                // amount of data to insert.
                SugarDb sugarDb = new SugarDb(context);

                // the sql command is read as text file and pushed to SugarDB
                InputStream is = context.getAssets().open("gravidanza_testi/notegiornata.sql");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String qry = "";
                while (true) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    if (line != null)
                        qry += " " + line.toString();
                }
                sugarDb.getWritableDatabase().execSQL(qry);

            } catch (Exception e) {
            }
        }
    }

    public static String getCurrent() {
        if (PregnancyWheel.getCurrentPregnancy() == null)
            return "";
        // Looks up today's text for the current pregnancy, or returns an empty string when there
        // is none.
        return NotegiornataDao.getByTimestamp(PregnancyWheel.getCurrentPregnancy(), DateHelper.date2TimeStamp(new Date()));
    }

    public static String getByDayNum(Pregnancy p, Integer daynum) {
        String where = "(deleted IS NULL OR deleted < ?) AND" +
                "(daynum = ?)";
        // Only the day number selects the row, p is not part of the query; e.g. daynum 40 binds as
        // "40", and deleted IS NULL keeps rows never flagged.
        String[] args = new String[]{"1", daynum + ""};
        List<Notegiornata> notes = Notegiornata.find(Notegiornata.class, where, args);
        if ((notes != null) && (notes.size() >= 1) && (notes.get(0) != null) &&
                (notes.get(0).getText() != null)) {
            return notes.get(0).getText();
        }
        return "";
    }

    public static String getByTimestamp(Pregnancy p, Long ts) {
        Pregnancy pOld = PregnancyWheel.getCurrentPregnancy();
        // pregnancyElapsedDays reads the current pregnancy, so p is swapped in before the call and
        // pOld restored after.
        PregnancyWheel.setCurrentPregnancy(p);
        Integer fromDay = PregnancyWheel.pregnancyElapsedDays(ts);
        if (fromDay == null)
            return "";
        else if (fromDay > 293) {
            // Later days are clamped, e.g. 300 becomes 293, so any date past that reuses the last
            // day's text.
            fromDay = 293;
        }
        PregnancyWheel.setCurrentPregnancy(pOld);

        String where = "(deleted IS NULL OR deleted < ?) AND" +
                "(daynum = ?)";
        String[] args = new String[]{"1", fromDay + ""};
        List<Notegiornata> notes = Notegiornata.find(Notegiornata.class, where, args);
        if ((notes != null) && (notes.size() >= 1) && (notes.get(0) != null) &&
                (notes.get(0).getText() != null)) {
            return notes.get(0).getText();
        }
        return "";
    }
}
