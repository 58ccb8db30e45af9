/*
 * Maps reminders between ReminderEntity and the local Reminder record. The name and capsule counts
 * are copied unchanged. The start, end and pack-start times are converted between epoch timestamps
 * in the local record and text in DateHelper.API_DATEFORMAT on the API side. getApiElement and
 * getDbElement each build on the base adapter's element before copying these fields.
 */
package com.belvivex.android.gravidanza.model.api.adapters;

import com.belvivex.android.gravidanza.model.api.entities.ReminderEntity;
import com.belvivex.android.gravidanza.model.db.vo.Reminder;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

public class ReminderAdapter extends AbstractAdapter<ReminderEntity, Reminder> {

    @Override
    protected ReminderEntity instantiateApiElement() {
        return new ReminderEntity();
    }

    @Override
    protected Reminder instantiateDBElement() {
        return new Reminder();
    }
    @Override
    public String getType() {
        return "reminder";
    }

    @Override
    public ReminderEntity getApiElement(Reminder dbEntity) {
        ReminderEntity v = super.getApiElement(dbEntity);
        v.setName(dbEntity.getName());
        // Each timestamp is turned into a date with timestamp2Date and then formatted with
        // API_DATEFORMAT. getDbElement runs the reverse chain with the same format, so a value
        // survives the round trip only to the precision that format keeps.
        v.setStart_datetime(DateHelper.date2TexualDate(DateHelper.timestamp2Date(dbEntity.getStart_datetime()), DateHelper.API_DATEFORMAT));
        v.setEnd_datetime(DateHelper.date2TexualDate(DateHelper.timestamp2Date(dbEntity.getEnd_datetime()), DateHelper.API_DATEFORMAT));
        // Capsule counts need no conversion and are copied field by field.
        v.setCaps_number(dbEntity.getCaps_number());
        v.setCaps_number_to_pick(dbEntity.getCaps_number_to_pick());
        v.setPack_caps_number(dbEntity.getPack_caps_number());
        v.setPack_start_datetime(DateHelper.date2TexualDate(DateHelper.timestamp2Date(dbEntity.getPack_start_datetime()), DateHelper.API_DATEFORMAT));
        return v;
    }

    @Override
    public Reminder getDbElement(ReminderEntity apiEntity) {
        Reminder v = super.getDbElement(apiEntity);
        v.setName(apiEntity.getName());
        v.setStart_datetime(DateHelper.date2TimeStamp(DateHelper.textualDate2Date(apiEntity.getStart_datetime(), DateHelper.API_DATEFORMAT, null)));
        v.setEnd_datetime(DateHelper.date2TimeStamp(DateHelper.textualDate2Date(apiEntity.getEnd_datetime(), DateHelper.API_DATEFORMAT, null)));
        v.setCaps_number(apiEntity.getCaps_number());
        v.setCaps_number_to_pick(apiEntity.getCaps_number_to_pick());
        v.setPack_caps_number(apiEntity.getPack_caps_number());
        v.setPack_start_datetime(DateHelper.date2TimeStamp(DateHelper.textualDate2Date(apiEntity.getPack_start_datetime(), DateHelper.API_DATEFORMAT, null)));
        return v;
    }
}
