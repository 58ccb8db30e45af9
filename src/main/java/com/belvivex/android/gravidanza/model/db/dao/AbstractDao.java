/*
 * Generic base for local tables that exchange changes with a remote API. T is the local row type,
 * U the API entity and V the adapter converting between them, and subclasses supply only the two
 * factory methods. getAllPushOperations gathers outgoing changes by querying rows on their guid,
 * deleted flag and internalupdated time, and wraps each row as an ApiOperationRequest with op add,
 * update or delete. Incoming operations go through sync, which applies changes keyed by guid, and
 * through resync, which matches an operation to a local row by luid and copies its guid onto that
 * row.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.adapters.AbstractAdapter;
import com.belvivex.android.gravidanza.model.api.entities.ApiElement;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationRequest;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationResponse;
import com.belvivex.android.gravidanza.model.db.vo.DBElement;
import com.belvivex.android.gravidanza.model.db.vo.InternalSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * T: elemento del database, U: elemento delle API, V: adapter tra i due
 */
public abstract class AbstractDao<T extends DBElement,U extends ApiElement,V extends AbstractAdapter<U,T>>{

    /**
     * Only the runtime class of the returned empty T is used, to tell the static DBElement queries
     * which table to read.
     */
    abstract T instantiateDbElement();

    /**
     * sync and resync pass this the operation's data after Gson has serialised it back to JSON.
     */
    abstract U instantiateApiElement(String json);

    public T searchByGUID(String guid) {
        T t = null;
        // A null or empty guid returns null without querying; when several rows share the guid,
        // the last one in the result list is returned.
        if (guid != null && guid.length() >= 1) {
            T dum = instantiateDbElement();
            List<T> lst = DBElement.find((Class<T>) dum.getClass(), "guid = ?", guid);
            if (lst != null && lst.size() > 0) {
                t = lst.get(lst.size() - 1);
            }
        }
        return t;
    }

    public void sync(ApiOperationResponse apiOperationRequest, V adapter) {
        if (apiOperationRequest != null && apiOperationRequest.getData() != null && apiOperationRequest.getOp() != null) {
            Gson gson = new Gson();

            // The data arrives as a generic object, so it is written back to JSON and re-parsed
            // into the concrete U.
            String strData = gson.toJson(apiOperationRequest.getData());
            U apiEle = instantiateApiElement(strData);

            T dbEle = adapter.getDbElement(apiEle);

            // For add, the converted row is saved directly. For update, the id of the local row
            // with the same guid is first copied onto it so the save targets that row; with no
            // match it is saved with whatever id the adapter set. For delete, only a row found by
            // guid is removed, and unknown guids are ignored.
            if (apiOperationRequest.getOp().equals("add")) {
                dbEle.save(false);
            } else if (apiOperationRequest.getOp().equals("update")) {
                T t = null;
                if (apiEle != null) {
                    t = searchByGUID(apiEle.getGuid());
                }
                if (t != null) {
                    dbEle.setId(t.getId());
                }
                dbEle.save(false);
            } else if (apiOperationRequest.getOp().equals("delete")) {
                T t = null;
                if (apiEle != null) {
                    t = searchByGUID(apiEle.getGuid());
                }
                if (t != null) {
                    t.delete();
                }
            }
        }
    }

    /**
     * @deprecated
     */
    @Deprecated
    public List<T> getElementsToMerge() {
        // Rows whose tosync flag is "1".
        return DBElement.find((Class<T>) instantiateDbElement().getClass(), "tosync = ?", "1");
    }

    /**
     * Tutti gli elementi cancellati
     */
    public List<T> getAllDeletedElements(){
        // guid LIKE '%' excludes null guids and NOT(guid LIKE '') excludes empty ones, so only
        // deleted rows that already carry a guid are returned.
        return DBElement.find((Class<T>) instantiateDbElement().getClass(), "(deleted = ?) AND (guid LIKE ?) AND ( NOT(guid LIKE ?))", "1", "%", "");
    }

    /**
     * Tutti gli elementi aggiornati (tutti i deleted = false)
     */
    public List<T> getAllUpdatedElements(){
        InternalSettings last = InternalSettingsDao.getLastSync();
        InternalSettings first = InternalSettingsDao.getFirstRunning();
        Long lngInitialDate = first.getLongValue();
        Long lngLastSync = 0L;
        // The baseline is the last sync time when it is positive, and the first-run time
        // otherwise; e.g. a last sync of 0 with a first run of 1000 selects rows with
        // internalupdated > 1000.
        if(last != null && last.getLongValue() != null && last.getLongValue() > 0L){
            lngLastSync = last.getLongValue();
        }else{
            lngLastSync = lngInitialDate;
        }

        String where = " (NOT(deleted = ?)) AND (guid IS NOT NULL) AND ( guid LIKE ? ) AND ( NOT(guid LIKE ?) ) AND (internalupdated >  ?) ";
        // The timestamp is passed as a string because find takes string arguments.
        return DBElement.find((Class<T>) instantiateDbElement().getClass(), where, "1", "%", "", lngLastSync + "");
    }

    /**
     * Tutti gli elementi aggiunti
     */
    public List<T> getAllAddedElements(){
        InternalSettings last = InternalSettingsDao.getLastSync();
        InternalSettings first = InternalSettingsDao.getFirstRunning();
        Long lngInitialDate = first.getLongValue();

        // Keeps rows that are not deleted and have a null or empty guid, since LIKE '' matches
        // only the empty string.
        String where = " (NOT(deleted = ?)) AND ((guid LIKE ?) OR (guid IS NULL)) ";
        return DBElement.find((Class<T>) instantiateDbElement().getClass(), where, "1", "");
    }

    /**
     * Tutte le operazioni riguardanti i dati che abbiamo memorizzato localmente.
     */
    public List<ApiOperationRequest> getAllPushOperations(V adapter) {
        // The list holds all adds first, then updates, then deletes.
        List<ApiOperationRequest> lst = new ArrayList<ApiOperationRequest>();

        Gson gson = new Gson();

        List<T> objects = getAllAddedElements();

        if (objects != null) {
            for (T t : objects) {


                ApiOperationRequest operation = new ApiOperationRequest();

                operation.setOp("add"); // .add

                // Add payloads come from adapter.toJSON, while update and delete payloads come
                // from adapter.getApiElement through Gson; in both cases the JSON is turned into a
                // Map so every operation carries the same data type.
                JSONObject obj = adapter.toJSON(t);
                String strObj = null;
                if(obj != null) strObj = obj.toString();

                Map<String,Object> map = new HashMap<>();
                // When toJSON returns null, the empty map is kept, so the add is still queued with
                // empty data.
                if(strObj != null) map = gson.fromJson(strObj, map.getClass());

                operation.setData(map); // .data
                if (operation.getData() != null) {
                    lst.add(operation);
                }
            }
        }

        objects = getAllUpdatedElements();

        if (objects != null) {
            for (T t : objects) {


                ApiOperationRequest operation = new ApiOperationRequest();

                operation.setOp("update"); // .update

                String strObj = gson.toJson(adapter.getApiElement(t));

                Map<String,Object> map = new HashMap<>();
                // If getApiElement returns null, Gson writes the text null and fromJson turns it
                // back into null, which is the case the getData check below filters.
                if(strObj != null) map = gson.fromJson(strObj, map.getClass());

                operation.setData(map); // .data
                if (operation.getData() != null) {
                    lst.add(operation);
                }
            }
        }

        objects = getAllDeletedElements();

        if (objects != null) {
            for (T t : objects) {

                ApiOperationRequest operation = new ApiOperationRequest();

                operation.setOp("delete"); // .delete

                String strObj = gson.toJson(adapter.getApiElement(t));

                Map<String,Object> map = new HashMap<>();
                if(strObj != null) map = gson.fromJson(strObj, map.getClass());

                operation.setData(map); // .data
                if (operation.getData() != null) {
                    lst.add(operation);
                }
            }
        }

        return lst;
    }

    public void resync(ApiOperationResponse apiOperationRequest, V adapter) {
        if (apiOperationRequest != null && apiOperationRequest.getData() != null && apiOperationRequest.getOp() != null) {
            Gson gson = new Gson();

            String strData = gson.toJson(apiOperationRequest.getData());
            U apiEle = instantiateApiElement(strData);
            T dbEle = null;

            try {
                Long lngLuid = Long.parseLong("" + apiEle.getLuid());
                // Parse or lookup exceptions are swallowed and leave dbEle null, so the decimal
                // attempt below runs.
                dbEle = (T) DBElement.findById(instantiateDbElement().getClass(),lngLuid);
            } catch (Exception e) {
                // do nothing
            }

            if(dbEle == null){
                try {
                    // the luid may arrive as a decimal number
                    Double lngLuid = Double.parseDouble("" + apiEle.getLuid());
                    // The value is rounded down and then converted, e.g. luid "42.0" fails
                    // Long.parseLong but gives id 42 here, as does "42.7".
                    double fLngLuid = Math.floor(lngLuid);
                    long floReturned = Double.valueOf(fLngLuid).longValue();
                    dbEle = (T) DBElement.findById(instantiateDbElement().getClass(),floReturned);
                } catch (Exception e) {
                    // do nothing
                }
            }

            // Acts only when a local row was found, that row has a luid, and the operation carries
            // a non-empty guid. add and update both copy that guid onto the row and save it, and
            // delete removes the row.
            if (dbEle != null && dbEle.getLuid() != null && dbEle.getLuid().length() > 0 && apiEle != null && apiEle.getGuid()!= null && apiEle.getGuid().length() > 0) {

                if (apiOperationRequest.getOp().equals("add")) {
                    dbEle.setGuid(apiEle.getGuid());
                    dbEle.save(false);
                } else if (apiOperationRequest.getOp().equals("update")) {
                    dbEle.setGuid(apiEle.getGuid());
                    dbEle.save(false);
                } else if (apiOperationRequest.getOp().equals("delete")) {
                    dbEle.delete();
                }
            }
        }
    }
}
