/*
 * Local, persisted form of a diary entry through the DBElement base. It mirrors DiaryEntity,
 * holding the date as a Long and the tags as a single string rather than an array.
 */
package com.belvivex.android.gravidanza.model.db.vo;

/**
 * Diary entry synced with the server; tags are kept as one comma-separated string.
 */
public class Diary extends DBElement<Diary> {

    String title;
    String text;
    String tags;
    String subtype;
    /**
     * A Long, where DiaryEntity carries the same moment as text, so syncing converts between the
     * two forms.
     */
    Long whenDate;
    String note;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public Long getWhenDate() {
        return whenDate;
    }

    public void setWhenDate(Long whenDate) {
        this.whenDate = whenDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
