/*
 * Converts image records between local ImageDb rows, ImageEntity API objects and JSON. On top of
 * the shared fields from AbstractAdapter, it copies the post id, post luid, photo and filename
 * unchanged. Tags are stored as one comma-separated string, which is expanded back into an array
 * for the entity and into a JSONArray for toJSON.
 */
package com.belvivex.android.gravidanza.model.api.adapters;

import com.belvivex.android.gravidanza.model.api.entities.ImageEntity;
import com.belvivex.android.gravidanza.model.db.vo.ImageDb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapt data between backend and db.
 */
public class ImageAdapter extends AbstractAdapter<ImageEntity, ImageDb> {
    @Override
    protected ImageEntity instantiateApiElement() {
        return new ImageEntity();
    }

    @Override
    protected ImageDb instantiateDBElement() {
        return new ImageDb();
    }

    @Override
    public String getType() {
        return "image";
    }

    @Override
    public ImageDb getDbElement(ImageEntity apiElement) {
        ImageDb dbElement = super.getDbElement(apiElement);
        dbElement.setPost_id(apiElement.getPost_id());
        dbElement.setPost_luid(apiElement.getPost_luid());
        dbElement.setPhoto_1(apiElement.getPhoto_1());
        dbElement.setPhoto_1_filename(apiElement.getPhoto_1_filename());

        String tags = "";
        // A null tags array is stored as an empty string. For example ["a","b"] is stored as "a,b".
        for (String _t : apiElement.getTags() != null ? apiElement.getTags() : new String[0]) {
            // An empty first tag keeps the string empty, so the tag after it is stored without a
            // comma in front.
            if (tags.length() > 0) {
                tags += "," + _t;
            } else {
                tags = _t;
            }
        }
        dbElement.setTags(tags);
        return dbElement;
    }

    @Override
    public ImageEntity getApiElement(ImageDb dbe) {
        ImageEntity apiElement = super.getApiElement(dbe);
        apiElement.setPost_id(dbe.getPost_id());
        apiElement.setPost_luid(dbe.getPost_luid());
        apiElement.setPhoto_1(dbe.getPhoto_1());
        apiElement.setPhoto_1_filename(dbe.getPhoto_1_filename());
        // An empty stored string splits to [""], which gives one empty tag, whereas toJSON sends
        // [] for the same row.
        apiElement.setTags(dbe.getTags() != null ? dbe.getTags().split(",") : null);
        return apiElement;
    }

    @Override
    public JSONObject toJSON(ImageDb dbe) {
        JSONObject o = super.toJSON(dbe);

        List<String> tags = new ArrayList<>();
        // Null or empty tags leave the list empty and produce []. A string without commas becomes
        // a single tag, and "a,b" becomes ["a","b"].
        if (dbe.getTags() != null && dbe.getTags().length() > 0) {
            if (dbe.getTags().contains(",")) {
                String[] _tgs = dbe.getTags().split(",");
                for (int i = 0; i < _tgs.length; i++) {
                    tags.add(_tgs[i]);
                }
                JSONArray t = new JSONArray(tags);
            } else {
                tags.add(dbe.getTags());
            }
        }
        final JSONArray tagsJson = new JSONArray(tags);
        // tagsJson has the static type JSONArray, so the JSONArray overload of put is the one
        // called.
        o = put(o, "tags", tagsJson);

        // JSONObject.put drops the mapping when the value is null, so a null photo, filename or
        // post id leaves its key out.
        o = put(o, "photo_1", dbe.getPhoto_1());
        o = put(o, "photo_1_filename", dbe.getPhoto_1_filename());
        o = put(o, "post_id", dbe.getPost_id());
        o = put(o, "post_luid", dbe.getPost_luid());
        return o;
    }
}
