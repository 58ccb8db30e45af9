/*
 * Reads advice rows for one week, split into SECTION_COUNT sections, and caches that week's lists
 * in static fields shared by all callers. installData fills the table from a bundled SQL asset
 * when the table looks empty, and resetDao clears the cache so the next read queries again. The
 * two factory methods plug the class into AbstractDao, using a plain ApiElement parsed by Gson.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.orm.SugarDb;
import com.belvivex.android.gravidanza.model.api.adapters.ConcreteAdapter;
import com.belvivex.android.gravidanza.model.api.entities.ApiElement;
import com.belvivex.android.gravidanza.model.db.vo.Advice;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AdviceDao extends AbstractDao<Advice,ApiElement,ConcreteAdapter<ApiElement,Advice>> {

    public static final int SECTION_COUNT = 5;
    /**
     * The week whose lists are held in advices; -1 means no week is loaded.
     */
    private static int weekNum = -1;

    private static List<List<Advice>> advices;

    public static void resetDao(){
        try{
            weekNum = -1;
            if(advices != null){
                advices.clear();
                advices = null;
            }
        }catch (Exception e){
            //do nothing;
        }
    }

    public static void installData(Context context) {
        // Installs only when fewer than two rows have week above -2 or a null deleted flag; the
        // marker row saved first has deleted 1 and week -60, so it does not count toward this
        // test.
        if(Advice.count(Advice.class, "(week > ? ) OR (deleted IS NULL)", new String[]{"-2"}) < 2){
            try {
                Advice preEmptiness = new Advice();
                preEmptiness.setDeleted(1);
                preEmptiness.setWeek(-60);
                preEmptiness.save();
                SugarDb db = new SugarDb(context);
                // read the whole file and do a single execSQL
                InputStream is = context.getAssets().open("gravidanza_testi/advice.sql");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                String qry = "";
                String line = "";

                while ((line = reader.readLine()) != null) {

                    if (line != null) {
                        // Each line gets a leading space so tokens on adjacent lines do not run
                        // together in the single statement string; any exception, including a
                        // missing asset, is swallowed after the marker row has already been saved.
                        qry += " " + line.toString();
                    }
                }
                db.getWritableDatabase().execSQL(qry);
            } catch (Exception e) {
                // do nothing
            }
        }
    }


    private static void loadAdvicesFromWeek(int week){
        weekNum = week;
        advices = new ArrayList<>();
        for (int ii = 0; ii< SECTION_COUNT; ii++) {
            // One query per section from 0 to SECTION_COUNT-1, so the outer list index equals the
            // section number.
            advices.add(Advice.find(Advice.class, "week = ? AND section=?", new String[]{"" + week, "" + ii}, null, null, null));
        }
    }

    public static List<List<Advice>> getAdvices(int week){
        // Unlike the two-argument overload, this always re-queries, and it returns the shared
        // cached list itself.
        loadAdvicesFromWeek(week);
       return advices;
    }

    public static List<Advice> getAdvices(int week, int section){
        // Reloads only when the cache is empty or holds another week; e.g. asking for week 12,
        // section 3 after week 12 was loaded reads the cache, while week 13 re-queries all five
        // sections.
        if(advices == null || advices.size() < 1 || week != weekNum){
            loadAdvicesFromWeek(week);
        }
        // A section at or beyond the list size returns null instead of throwing.
        return advices != null && advices.size() > section ? advices.get(section) : null;
    }

    @Override
    Advice instantiateDbElement() {
        return new Advice();
    }

    @Override
    ApiElement instantiateApiElement(String json) {
        return new Gson().fromJson(json,ApiElement.class);
    }
}
