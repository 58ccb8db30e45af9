/*
 * Binds Reminder rows to ReminderEntity records for the generic AbstractDao it extends: it creates
 * empty rows and uses Gson to parse incoming JSON into a ReminderEntity.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.adapters.ReminderAdapter;
import com.belvivex.android.gravidanza.model.api.entities.ReminderEntity;
import com.belvivex.android.gravidanza.model.db.vo.Reminder;

public class ReminderDao extends AbstractDao<Reminder, ReminderEntity,ReminderAdapter> {


    public  static void resetDao()
    {

    }

    @Override
    Reminder instantiateDbElement() {
        return new Reminder();
    }

    @Override
    ReminderEntity instantiateApiElement(String json) {

        Gson gson = new Gson();
        return  gson.fromJson(json,ReminderEntity.class);


    }







}
