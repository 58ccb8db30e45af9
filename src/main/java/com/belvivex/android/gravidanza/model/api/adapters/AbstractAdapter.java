package com.belvivex.android.gravidanza.model.api.adapters;

import com.belvivex.android.gravidanza.model.api.entities.ApiElement;
import com.belvivex.android.gravidanza.model.db.vo.DBElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Convert db element to api notation.
 */
public abstract class AbstractAdapter<T extends ApiElement, U extends DBElement> {

    /**
     * Create a new api element.
     * @return
     */
    protected abstract T instantiateApiElement();

    /**
     * Create a new db element.
     * @return
     */
    protected abstract U instantiateDBElement();

    /**
     * put a value into the JSONObject and return it
     * @param json
     * @param key
     * @param value
     * @return
     */
    public JSONObject put(JSONObject json, String key, Object value) {
        // A JSONException is swallowed, so the key is left unset and the same object is still
        // returned; callers can chain puts without handling errors.
        try {
            json.put(key, value);
        } catch (JSONException exc) {
        }
        return json;
    }

    /**
     * overload of put functions (JSONArray aduptation, no formatting).
     * @param json
     * @param key
     * @param value
     * @return
     */
    public JSONObject put(JSONObject json, String key, JSONArray value) {
        try {
            json.put(key, value);
        } catch (JSONException exc) {
        }
        return json;
    }

    /**
     * return type of the element.
     * @return
     */
    public abstract String getType();

    /**
     * convert to json the db entity.
     * @param dbe
     * @return
     */
    public JSONObject toJSON(U dbe) {
        JSONObject json = new JSONObject();
        put(json, "created_at", dbe.getCreatedAt());
        put(json, "updated_at", dbe.getUpdateAt());
        // The null check on dbe comes after dbe was already dereferenced above. A deleted value
        // below 1 writes a JSON null for the key, which org.json treats as removing it.
        if (dbe != null && dbe.getDeleted().intValue() < 1) {
            put(json, "deleted", null);
        } else {
            put(json, "deleted", true);
        }
        // The guid is sent only when it is non-empty, so records not yet known to the server go
        // out without one.
        if (dbe.getGuid() != null && dbe.getGuid().length() > 0) {
            put(json, "guid", dbe.getGuid());
        }
        // Luid is the local database id
        if (dbe.getId() != null) {
            put(json, "luid", dbe.getId());
        }
        put(json, "type", dbe.getType());
        return json;
    }

    /**
     * Adapte common fields to new api entity.
     * @param dbe
     * @return
     */
    public T getApiElement(U dbe) {
        T apiElement = instantiateApiElement();
        apiElement.setCreated_at(dbe.getCreatedAt());
        apiElement.setDeleted(dbe != null && dbe.getDeleted().intValue() > 0);
        apiElement.setGuid(dbe.getGuid());
        apiElement.setUpdate_at(dbe.getUpdateAt());
        // The type comes from the adapter, not from the db element, unlike toJSON which uses
        // dbe.getType().
        apiElement.setType(getType());
        return apiElement;
    }

    /**
     * Adapte common fields to new dbentity.
     * @param apiElement
     * @return dbElement
     */
    public U getDbElement(T apiElement) {
        U dbElement = instantiateDBElement();
        // Find any items into the local database
        try {
            // Looks for an existing local row with the same guid so that it is updated instead of
            // duplicated. Any lookup failure is ignored and a new element is used.
            dbElement = (U) DBElement.find(
                    instantiateDBElement().getClass(),
                    "guid = ?",
                    apiElement.getGuid()).get(0);
        } catch (Exception e) {
        }
        if (dbElement == null) {
            dbElement = instantiateDBElement();
        }
        // A null deleted flag maps to 0, the same as false.
        Integer deleted = 0;
        if (apiElement.isDeleted() != null) {
            if (apiElement.isDeleted().booleanValue()) {
                deleted = 1;
            }
        }

        dbElement.setType(apiElement.getType());
        dbElement.setCreatedAt(apiElement.getCreated_at());
        dbElement.setDeleted(deleted);
        dbElement.setGuid(apiElement.getGuid());
        dbElement.setUpdateAt(apiElement.getUpdate_at());
        return dbElement;
    }
}
