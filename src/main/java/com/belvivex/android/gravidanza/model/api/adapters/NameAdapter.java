/*
 * Converts name records between local Name rows, NameEntity API objects and JSON. On top of the
 * AbstractAdapter shared fields, it copies the name and maps the stored integer sex code to a
 * gender letter and back. Only names marked as favourite are turned into API entities.
 */
package com.belvivex.android.gravidanza.model.api.adapters;

import com.belvivex.android.gravidanza.model.api.entities.NameEntity;
import com.belvivex.android.gravidanza.model.db.vo.Name;

import org.json.JSONObject;

/**
 * Adapter for profile names.
 */
public class NameAdapter extends AbstractAdapter<NameEntity, Name> {
    @Override
    protected NameEntity instantiateApiElement() {
        return new NameEntity();
    }

    @Override
    protected Name instantiateDBElement() {
        return new Name();
    }

    @Override
    public String getType() {
        return "name";
    }

    @Override
    public NameEntity getApiElement(Name dbEntity) {
        NameEntity apiElement = super.getApiElement(dbEntity);
        // A name with favorite below 1 yields null instead of an entity, discarding the shared
        // fields set by super, so callers must skip null results.
        if (dbEntity.getFavorite().intValue() < 1) {
            apiElement = null;
        } else {
            apiElement.setName(dbEntity.getName());
            Integer gender = dbEntity.getSex();
            // Codes 1, 2 and 3 map to "M", "F" and "X", and a null or any other code gives an
            // empty gender.
            String genderAdapted = "";
            if (gender != null) {
                switch (gender) {
                    case 1:
                        genderAdapted = "M";
                        break;

                    case 2:
                        genderAdapted = "F";
                        break;

                    case 3:
                        genderAdapted = "X";
                        break;

                    default:
                        break;
                }
            }
            apiElement.setGender(genderAdapted);
        }
        return apiElement;
    }

    @Override
    public Name getDbElement(NameEntity apiElement) {
        Name dbElement = super.getDbElement(apiElement);
        dbElement.setName(apiElement.getName());
        String gender = apiElement.getGender();
        // "F" gives 2 and "M" gives 1. Any other text, including "" or "X", gives 3, and null
        // stays null.
        Integer genderAdapted = null;
        if (gender == null) {
            genderAdapted = null;
        } else if (gender.equals("F")) {
            genderAdapted = 2;
        } else if (gender.equals("M")) {
            genderAdapted = 1;
        } else {
            genderAdapted = 3;
        }
        dbElement.setSex(genderAdapted);
        // Every name received is stored as a favourite, so getApiElement will later return an
        // entity for it rather than null.
        dbElement.setFavorite(1);
        return dbElement;
    }

    @Override
    public JSONObject toJSON(Name dbe) {
        JSONObject o = super.toJSON(dbe);
        // getSex() may be null; anything other than 1 or 2, including null, is sent as "X".
        if (Integer.valueOf(2).equals(dbe.getSex())) {
            o = put(o, "gender", "F");
        } else if (Integer.valueOf(1).equals(dbe.getSex())) {
            o = put(o, "gender", "M");
        } else {
            o = put(o, "gender", "X");
        }
        o = put(o, "name", dbe.getName());
        return o;
    }
}
