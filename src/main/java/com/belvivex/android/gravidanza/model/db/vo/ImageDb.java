/*
 * Persisted image record holding post identifiers, a photo value with its filename, and a tags
 * string, all plain strings with no parsing.
 */
package com.belvivex.android.gravidanza.model.db.vo;

public class ImageDb extends DBElement<ImageDb> {

    String post_id;

    String post_luid;

    String photo_1;

    String photo_1_filename;

    /**
     * Stored as one string; nothing here splits it.
     */
    String tags;

    @Override
    public String getType() {
        // Fixed tag returned regardless of the inherited type field.
        return "image";
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getPost_luid() {
        return post_luid;
    }

    public void setPost_luid(String post_luid) {
        this.post_luid = post_luid;
    }

    public String getPhoto_1() {
        return photo_1;
    }

    public void setPhoto_1(String photo_1) {
        this.photo_1 = photo_1;
    }

    public String getPhoto_1_filename() {
        return photo_1_filename;
    }

    public void setPhoto_1_filename(String photo_1_filename) {
        this.photo_1_filename = photo_1_filename;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

}
