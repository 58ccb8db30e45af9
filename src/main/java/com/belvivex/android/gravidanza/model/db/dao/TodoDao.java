package com.belvivex.android.gravidanza.model.db.dao;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.adapters.TodoAdapter;
import com.belvivex.android.gravidanza.model.api.entities.TodoEntity;
import com.belvivex.android.gravidanza.model.db.vo.Todo;

public class TodoDao extends AbstractDao<Todo, TodoEntity,TodoAdapter> {


    public  static void resetDao()
    {

    }



    @Override
    Todo instantiateDbElement() {
        return new Todo();
    }

    @Override
    TodoEntity instantiateApiElement(String json) {

        Gson gson = new Gson();
        // Gson returns null for null or empty JSON, so callers can receive null here.
        return  gson.fromJson(json,TodoEntity.class);


    }







}
