/*
 * Keeps the pregnancy rows in step with the server's settings records. A static list that
 * getAllPregnancies loads once holds the live rows, highest id first. The added and updated checks
 * read only its first row, while deleted rows come straight from the table, and
 * getAllPushOperations turns all three into add, update and delete requests through the adapter's
 * JSON. resync writes server-assigned guids back, and sync stores a pregnancy received from the
 * server. The list is rebuilt only when it is null, so resetDao or setPregnancies must run before
 * changed rows can show up.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.adapters.PregnancyAdapter;
import com.belvivex.android.gravidanza.model.api.entities.SettingsEntity;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationRequest;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationResponse;
import com.belvivex.android.gravidanza.model.db.vo.InternalSettings;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PregnancyDao extends AbstractDao<Pregnancy,SettingsEntity,PregnancyAdapter> {

   /**
    * Shared by all instances and the static helpers; null means not loaded. Every caller gets the
    * same list object until resetDao or setPregnancies replaces it.
    */
   static List<Pregnancy> pregnancies;

   /**
    * Clearing before nulling also empties any list a caller still holds from an earlier
    * getAllPregnancies call; the next call queries the table again.
    */
   public static void resetDao()
   {
       try {

           if (pregnancies != null) {

               pregnancies.clear();
               pregnancies = null;


           }
       }catch(Exception ex)
       {
       }
   }


    @Override
    Pregnancy instantiateDbElement() {
        return new Pregnancy();
    }

    @Override
    SettingsEntity instantiateApiElement(String json) {

        SettingsEntity s=new SettingsEntity();
        Gson gson=new Gson();


            try {

                JSONObject jsonObject=new JSONObject(json);
                s = SettingsEntity.createFromJSONObject(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        return s;
    }

    @Override
    public List<Pregnancy> getAllDeletedElements() {

      Long lastsync  = InternalSettingsDao.getFirstRunning().getLongValue();

        List<Pregnancy> output = new ArrayList<>();

        // getAllPregnancies() leaves the deleted rows out: the erased pregnancy is looked up here
        for (Pregnancy p : Pregnancy.find(Pregnancy.class, "deleted > ?", "0"))
        {

            if (p!=null)
            {

                    // Only rows with a guid qualify, since guids are set from server data; once
                    // resync blanks the guid after the server confirms the delete, the row stops
                    // being pushed.
                    if  (p.getDeleted()!=null && p.getDeleted()>0 &&  p.getGuid()!=null && p.getGuid().length()>0)
                        output.add(p);

            }

        }


        return output;
    }

    @Override
    public List<Pregnancy> getAllUpdatedElements() {



        List<Pregnancy> pregnancies = getAllPregnancies();
        List<Pregnancy> output = new ArrayList<>();

        InternalSettings lastSyncSetting = InternalSettingsDao.getLastSync();
        Long firstRunning = InternalSettingsDao.getFirstRunning().getLongValue();
        // The baseline is the last sync time when it is positive, else the first-running time.
        // Example: last sync 5000 and internalupdated 6000 make the row an update, while
        // internalupdated 4000 does not.
        Long lastsync =firstRunning;

        if (lastSyncSetting!=null && lastSyncSetting.getLongValue()!=null && lastSyncSetting.getLongValue()>0)
            lastsync = lastSyncSetting.getLongValue();




        // Only the first cached row, the highest id, is checked, so at most one update is
        // produced; it must be not ended, not deleted and already carry a guid.
        if (getAllPregnancies()!=null && getAllPregnancies().size()>0)
        {

            Pregnancy p = getAllPregnancies().get(0);


                if (p!=null)
                {

                   if  ( (p.getEndDate()==null || p.getEndDate()<1) &&  (p.getDeleted()==null || p.getDeleted()<1) && p.getGuid()!=null && p.getGuid().length()>0 && p.getInternalupdated()!=null && p.getInternalupdated()>lastsync)
                        output.add(p);

                }


        }


        return output;


    }

    @Override
    public List<Pregnancy> getAllAddedElements() {



        InternalSettings lastSyncSetting = InternalSettingsDao.getLastSync();
        Long firstRunning = InternalSettingsDao.getFirstRunning().getLongValue();
        Long lastsync =firstRunning;


        List<Pregnancy> output = new ArrayList<>();

        if (getAllPregnancies()!=null && getAllPregnancies().size()>0)
        {

            Pregnancy p = getAllPregnancies().get(0);


            if (p!=null)
            {

                 // An add is the first cached row when it is current, not ended, not deleted and
                 // has no guid yet; a row with a guid goes through the update path instead.
                 if  (  p.getCurrent()!=null && p.getCurrent()>0 && (p.getEndDate()==null || p.getEndDate()<1) &&  (p.getDeleted()==null || p.getDeleted()<1) && p.getCurrent()!=null && p.getCurrent()>0  && (p.getGuid()==null || p.getGuid().length()<1))
                        output.add(p);

            }

        }




        return output;

    }

    @Override
    public List<ApiOperationRequest> getAllPushOperations(PregnancyAdapter adapter) {

        List<ApiOperationRequest> operations = new ArrayList<>();
        Gson gson = new Gson();
        // Requests come out in add, update, delete order. A row cannot land in two lists: adds
        // need no guid while updates need one, and deletes need deleted above 0 while the other
        // two need it below 1.
        List<Pregnancy> results = getAllAddedElements();

        if (results!=null)
        {
            for (Pregnancy t : results)
            {

                ApiOperationRequest op = new ApiOperationRequest();
                op.setOp("add");


                String json = null;
                JSONObject jsonObject =  adapter.toJSON(t);

                if (jsonObject!=null)
                    json = jsonObject.toString();

                // Gson re-reads the JSON text into a map so the request carries plain map data; if
                // toJSON returns null, the empty HashMap becomes the data.
                Map<String,Object> map = new HashMap<>();

                if (json!=null)
                    map = gson.fromJson( json, map.getClass() );

                op.setData(map);


                if (op.getData()!=null)
                    operations.add(op);
            }
        }


        results = getAllUpdatedElements();

        if (results!=null) {

            for (Pregnancy t : results) {

                ApiOperationRequest op = new ApiOperationRequest();
                op.setOp("update");

                String json = null;

                JSONObject jsonObject =  adapter.toJSON(t);

                if (jsonObject!=null)
                    json = jsonObject.toString();


                Map<String,Object> map = new HashMap<>();

                if (json!=null)
                    map = gson.fromJson( json, map.getClass() );

                op.setData(map);


                if (op.getData()!=null)
                    operations.add(op);
            }


        }



        results = getAllDeletedElements();

        if (results!=null) {

            for (Pregnancy t : results) {

                ApiOperationRequest op = new ApiOperationRequest();
                op.setOp("delete");

                String json = null;


                JSONObject jsonObject = adapter.toJSON(t);

                if (jsonObject!=null)
                    json = jsonObject.toString();


                Map<String,Object> map = new HashMap<>();

                if (json!=null)
                    map = gson.fromJson( json, map.getClass() );

                op.setData(map);

                if (op.getData()!=null)
                    operations.add(op);
            }


        }



        return operations;
    }

    @Override
    public void resync(ApiOperationResponse apiOperationRequest,PregnancyAdapter adapter) {






        // Handles the server's reply to one pushed request. The response data is turned back into
        // JSON text so instantiateApiElement can parse it as a SettingsEntity.
        if (apiOperationRequest!=null && apiOperationRequest.getData()!=null && apiOperationRequest.getOp()!=null)
        {
            Gson gson = new Gson();
            String json = gson.toJson(apiOperationRequest.getData());

            SettingsEntity apiElement = instantiateApiElement(json);

            // For a non-delete reply with a guid, the guid goes onto the pregnancy PregnancyWheel
            // reports as current, not onto a row looked up by guid, and that pregnancy is flagged
            // current before it is saved.
            if (!apiOperationRequest.getOp().equals("delete") && apiElement.getGuid()!=null && apiElement.getGuid().length()>0)
            {
                PregnancyWheel.getCurrentPregnancy().setCurrent(1);
                PregnancyWheel.getCurrentPregnancy().setGuid(apiElement.getGuid());
                PregnancyWheel.getCurrentPregnancy().save(false);
            }
            // the server has the delete: without its guid the erased pregnancy is not sent again
            else if (apiOperationRequest.getOp().equals("delete") && searchByGUID(apiElement.getGuid()) != null)
            {
                Pregnancy erased = searchByGUID(apiElement.getGuid());
                erased.setGuid("");
                erased.save(false);
            }



        }





    }

    /**
     * Stores a pregnancy sent by the server. The data goes from map to JSON text to JSONObject to
     * SettingsEntity, and the adapter maps that to a stored row or to null, in which case a new
     * undeleted row is made. Nothing is saved unless the record has a presumed birth date or
     * conception date.
     */
    public void sync(ApiOperationResponse apiOperationRequest,PregnancyAdapter adapter,boolean alert)
    {

        if (apiOperationRequest!=null && apiOperationRequest.getData()!=null && apiOperationRequest.getOp()!=null) {


            Gson gson = new Gson();
            String json = gson.toJson(apiOperationRequest.getData());

            JSONObject jsonObject = null;

            try {
                 jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // apiElement is null when the JSON text does not parse as an object.
            SettingsEntity apiElement = (jsonObject!=null) ? instantiateApiElement(jsonObject.toString()) : null;

            Pregnancy dbElement = adapter.getDbElement(apiElement);


            if (dbElement == null) {
                dbElement = new Pregnancy();
                 dbElement.setDeleted(0);
            }


            dbElement.setCurrent(1);



            // add and update differ in two ways: add sets current to 0 on every row before saving
            // and copies the stored id only when it is above 0, while update leaves other rows'
            // flags alone and copies any id it finds.
            if (apiOperationRequest.getOp().equals("add")) {

                if ((apiElement.getPresumed_birthdate()!=null && apiElement.getPresumed_birthdate().length()>0) || (apiElement.getPresumed_conception_date()!=null && apiElement.getPresumed_conception_date().length()>0) ){


                    dbElement.setDeleted(0);
                    Pregnancy oldDbElement=null;

                    if (apiElement != null)
                        oldDbElement = searchByGUID(apiElement.getGuid());

                    // Taking the id of the row that already has this guid points the save at that
                    // row rather than at a new one.
                    if (oldDbElement != null && oldDbElement.getId() != null && oldDbElement.getId() > 0)
                        dbElement.setId(oldDbElement.getId());


                    // only the incoming pregnancy stays current
                    Pregnancy.executeQuery("UPDATE " + Pregnancy.getTableName(Pregnancy.class) + " SET current=0");

                    Calendar today = new GregorianCalendar();
                    // The birth date already recorded on the current pregnancy is kept when
                    // DateHelper.getDaysDifference between its start date and the incoming start
                    // date is below 10: a result of 4 copies it, 12 does not. This runs before the
                    // save, so the stored row carries it.
                    if ( DateHelper.getDaysDifference(PregnancyWheel.getCurrentPregnancy().getStartPregnancyDate(),dbElement.getStartPregnancyDate())<10 && PregnancyWheel.getCurrentPregnancy().getBirthDate()!=null && PregnancyWheel.getCurrentPregnancy().getBirthDate()>0 )
                            dbElement.setBirthDate(PregnancyWheel.getCurrentPregnancy().getBirthDate());




                    dbElement.save(false);



                }
            }

            else if (apiOperationRequest.getOp().equals("update")) {


                if ( (apiElement.getPresumed_birthdate()!=null && apiElement.getPresumed_birthdate().length()>0) || (apiElement.getPresumed_conception_date()!=null && apiElement.getPresumed_conception_date().length()>0) )
                {

                    dbElement.setDeleted(0);

                    Pregnancy oldDbElement=null;

                    if (apiElement != null)
                        oldDbElement = searchByGUID(apiElement.getGuid());

                    if  (oldDbElement != null)
                        dbElement.setId(oldDbElement.getId());



                    Calendar today = new GregorianCalendar();
                    if ( DateHelper.getDaysDifference(PregnancyWheel.getCurrentPregnancy().getStartPregnancyDate(),dbElement.getStartPregnancyDate())<10 && PregnancyWheel.getCurrentPregnancy().getBirthDate()!=null && PregnancyWheel.getCurrentPregnancy().getBirthDate()>0 )
                        dbElement.setBirthDate(PregnancyWheel.getCurrentPregnancy().getBirthDate());


                    dbElement.save(false);


                }

            }



        }



    }

    /**
     * Keeps rows that are not deleted and are either current, or not current with a positive birth
     * date; the four arguments bind in order as 1, 1, 0, 0. Sorting by id descending puts the
     * newest row first, the one the added and updated checks read.
     */
    public static List<Pregnancy> getAllPregnancies() {

        if (pregnancies == null) {
            pregnancies = new ArrayList<Pregnancy>();


            pregnancies = Pregnancy.find( Pregnancy.class, " (deleted IS NULL OR deleted  < ?)  AND ( current = ? OR (current = ? AND birth_date IS NOT NULL AND birth_date > ?) )",   new String[]{"1","1","0","0"}, null, "id DESC", null);



        }

        return pregnancies;
    }

    /**
     * Passing null makes the next getAllPregnancies call reload from the table.
     */
    public static void setPregnancies(List<Pregnancy> pregnancies) {
        PregnancyDao.pregnancies = pregnancies;
    }


    /**
     * Builds a new list and leaves the cache unchanged; an end date that is null or below 1 counts
     * as not ended.
     */
    public static List<Pregnancy> getAllPregnanciesNotTerminated()
    {

      List<Pregnancy> pregnancies = new ArrayList<>();

        if (getAllPregnancies()!=null) {

            for (Pregnancy p : getAllPregnancies())
                if (p.getEndDate() == null || p.getEndDate() < 1)
                    pregnancies.add(p);
        }


     return pregnancies;

    }






}
