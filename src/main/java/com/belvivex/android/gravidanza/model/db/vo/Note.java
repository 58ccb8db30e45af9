/*
 * Persisted diary entry with a mood, note text, a comment, several Integer symptom scores and a
 * note date. Each save overload runs the base save and then records this object as the last note
 * in NoteDao. The Integer fields are null until set, and the date is stored exactly as given.
 */
package com.belvivex.android.gravidanza.model.db.vo;

import com.belvivex.android.gravidanza.model.db.dao.NoteDao;

public class Note extends DBElement<Note> {
    /**
     * Boxed, so an unset value stays null rather than 0; the scores below work the same way.
     */
    Integer mood;

    String note;

    String comment;

    Integer craving;

    Integer urination;
    Integer hearthburn;
    Integer back;
    Integer sleep;
    Integer constipation;
    Integer nausea;

    /**
     * Not normalized, unlike the date in BalanceMeasurement.
     */
    Long noteDate;

    @Override
    public String getType() {
        return "note";
    }

    public Integer getMood() {
        return mood;
    }

    public void setMood(Integer value) {
        mood = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getCraving() {
        return craving;
    }

    public void setCraving(Integer craving) {
        this.craving = craving;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String nt) {
        note = nt;
    }

    public Integer getUrination() {
        return urination;
    }

    public void setUrination(Integer urination) {
        this.urination = urination;
    }

    public Integer getHearthburn() {
        return hearthburn;
    }

    public void setHearthburn(Integer hearthburn) {
        this.hearthburn = hearthburn;
    }

    public Integer getBack() {
        return back;
    }

    public void setBack(Integer back) {
        this.back = back;
    }

    public Integer getSleep() {
        return sleep;
    }

    public void setSleep(Integer sleep) {
        this.sleep = sleep;
    }

    public Integer getConstipation() {
        return constipation;
    }

    public void setConstipation(Integer constipation) {
        this.constipation = constipation;
    }

    public Integer getNausea() {
        return nausea;
    }

    public void setNausea(Integer nausea) {
        this.nausea = nausea;
    }

    public Long getNoteDate() {
        return noteDate;
    }

    public void setNoteDate(Long noteDate) {
        this.noteDate = noteDate;
    }

    @Override
    public void save() {
        // super.save() dispatches to save(boolean) and then save(boolean, Long) on this class, so
        // one call updates NoteDao three times, each time with this object.
        super.save();
        NoteDao.setLastNote(this);
    }

    @Override
    public void save(boolean toMerge) {
        super.save(toMerge);
        NoteDao.setLastNote(this);
    }

    @Override
    public void save(boolean toMerge, Long internalupdatedvalue) {
        super.save(toMerge, internalupdatedvalue);
        // Reached by every save path, so the cache is set after the database write.
        NoteDao.setLastNote(this);
    }
}
