/*
 * Plugs image records into the generic AbstractDao by supplying a blank ImageDb row and parsing a
 * JSON string into an ImageEntity with a new Gson instance; resetDao has no cached state to clear.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.adapters.ImageAdapter;
import com.belvivex.android.gravidanza.model.api.entities.ImageEntity;
import com.belvivex.android.gravidanza.model.db.vo.ImageDb;

public class ImageDao
        extends AbstractDao<ImageDb, ImageEntity, ImageAdapter> {

    @Override
    ImageDb instantiateDbElement() {
        return new ImageDb();
    }

    @Override
    ImageEntity instantiateApiElement(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, ImageEntity.class);
    }

    public static void resetDao() {
    }
}
