/*
 * Manages Doubt rows and their DoubtResponse rows. It seeds them either from bundled SQL assets or
 * from generated demo rows. Queries are split into rows written by the current user and all
 * others, by comparing user_code with UserDao.getCurrentUser().getCode(). getMyDoubts and
 * getOtherDoubts return their static lists when these hold at least one item and otherwise query
 * the database, while resetDao empties both lists.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.orm.SugarDb;
import com.belvivex.android.gravidanza.model.api.adapters.ConcreteAdapter;
import com.belvivex.android.gravidanza.model.api.entities.ApiElement;
import com.belvivex.android.gravidanza.model.db.vo.Doubt;
import com.belvivex.android.gravidanza.model.db.vo.DoubtResponse;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoubtDao extends AbstractDao<Doubt, ApiElement, ConcreteAdapter<ApiElement, Doubt>>{

    /**
     * Static lists consulted by the getters; resetDao clears and nulls them, so later calls go
     * back to the database.
     */
    static List<Doubt> myDoubts = null;
    static List<Doubt> otherDoubts = null;

    public static void resetDao(){
        try{
            if(myDoubts != null){
                myDoubts.clear();
                myDoubts = null;
            }
            if(otherDoubts != null){
                otherDoubts.clear();
                otherDoubts = null;
            }
        }catch(Exception ex){}
    }


    public static void installData(Context context){
        // Live rows are those with deleted below 1 or NULL.
        long count = Doubt.count(Doubt.class, "(deleted < ? ) OR (deleted IS NULL)",
                new String[]{"1"});

        // Seeding runs only while fewer than two live doubts exist, so a call after a successful
        // load does nothing.
        if(count<2) {
            // Any exception is swallowed; a failure while running doubt.sql also skips
            // doubt_response.sql.
            try {
                // A deleted placeholder Doubt and DoubtResponse are saved through the ORM before
                // the raw SQL runs.
                Doubt d = new Doubt();
                d.setDeleted(1);
                d.save();

                DoubtResponse dr = new DoubtResponse();
                dr.setDeleted(1);
                dr.save();

                SugarDb sugarDb = new SugarDb(context);
                InputStream is = context.getAssets().open("gravidanza_testi/doubt.sql");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                // Lines are joined with single spaces into one string; execSQL executes a single
                // statement, so each asset must hold one statement.
                String qry = "";
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (line != null) {
                        qry += " " + line.toString();
                    }
                }
                sugarDb.getWritableDatabase().execSQL(qry);

                InputStream isResponse = context.getAssets().open("gravidanza_testi/doubt_response.sql");
                BufferedReader readerResponse = new BufferedReader(new InputStreamReader(isResponse));
                String qryResponse = "";
                String lineResponse = null;
                while ((lineResponse = readerResponse.readLine()) != null) {
                    if (lineResponse != null) {
                        qryResponse += " " + lineResponse.toString();
                    }
                }
                sugarDb.getWritableDatabase().execSQL(qryResponse);
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Creates 20 demo doubts, each with one response linked by doubt code, but only when no live
     * doubt exists.
     */
    public static void installDemoData(){
        long count = Doubt.count(Doubt.class, "(deleted < ? ) OR (deleted IS NULL)",
                new String[]{"1"});
        if( count < 1) {
            List<Doubt> doubts = new ArrayList<Doubt>();
            List<DoubtResponse> doubtResponses = new ArrayList<DoubtResponse>();
            for (int i = 0; i < 20; i++) {
                Doubt d = new Doubt();
                d.setSynch(0);
                // Indexes 11 to 19 (nine doubts) belong to the current user with zero responders;
                // the other eleven have no user code, so getOtherDoubts returns them.
                if (i > 10) {
                    d.setUserCode(UserDao.getCurrentUser().getCode());
                    d.setResponders(0);
                }
                d.setCdate(DateHelper.date2TimeStamp(new Date()));
                d.setMdate(DateHelper.date2TimeStamp(new Date()));
                d.setRequest("Come posso combattere la nausea?");
                d.setTitle("Titolo n." + i);
                d.setCode("doubt_" + i);
                d.setGuid("demoinstall");
                doubts.add(d);

                for (int j = 0; j < 1; j++) {
                    DoubtResponse dr = new DoubtResponse();
                    // Every response shares the same code; the link to its doubt is doubtCode.
                    dr.setCode("doubt_response_");
                    dr.setCdate(DateHelper.date2TimeStamp(new Date()));
                    dr.setGuid("demoinstall");
                    dr.setMdate(DateHelper.date2TimeStamp(new Date()));
                    dr.setDoubtCode(d.getCode());
                    dr.setResponse("Risposta codice " + dr.getCode() + " al dubbio con codice " + d.getCode());
                    doubtResponses.add(dr);
                }
            }
            // Doubts are stored before responses, in two batch calls.
            Doubt.saveMultiValues(doubts, false);
            DoubtResponse.saveMultiValues(doubtResponses, false);
        }
    }

    /**
     * Doubts created by other users.
     * I Should not expect to see the doubts I've done if loading this values :)
     */
    public static List<Doubt> getOtherDoubts(){
        // A non-empty static list short-circuits the query; an empty or null list falls through to
        // the database.
        if(otherDoubts != null && otherDoubts.size() >= 1){
            return otherDoubts;
        }
        // NULL user_code needs its own test because NOT(user_code = ?) is not true for NULL in
        // SQL.
        return Doubt.find(Doubt.class, " " +
                "( ( user_code IS NULL ) OR  (NOT( user_code = ? ) )) AND " +
                "((deleted < ?) OR (deleted IS NULL))",
                UserDao.getCurrentUser().getCode(), "1");
    }

    /**
     * Doubts whose user_code is the current user's code.
     */
    public static List<Doubt> getMyDoubts(){
        if(myDoubts != null && myDoubts.size() >= 1){
            return myDoubts;
        }
        return Doubt.find(Doubt.class, "" +
                "  (user_code = ?) AND " +
                "( (deleted < ?)  OR (deleted IS NULL) )",
                UserDao.getCurrentUser().getCode(), "1");
    }

    /**
     * Load all doubt, without distinction.
     */
    public static List<Doubt> getAllDoubts(){
        // Other users' doubts come first, followed by the current user's, in one list; a null from
        // getOtherDoubts is replaced by an empty list.
        List<Doubt> output = getOtherDoubts();
        if(output==null){
            output = new ArrayList<Doubt>();
        }
        output.addAll(getMyDoubts());
        return  output;
    }

    public static List<Doubt> getAll(){
        // The always-true condition returns every doubt row, deleted ones included.
        return Doubt.find(Doubt.class, " 1 = ?", "1");
    }

    @Override
    Doubt instantiateDbElement() {
        return new Doubt();
    };

    @Override
    ApiElement instantiateApiElement(String apiObjectString) {
        Gson gson = new Gson();
        ApiElement t = gson.fromJson(apiObjectString, ApiElement.class);
        return t;
    };

}
