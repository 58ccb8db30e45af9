package com.belvivex.android.gravidanza.model.api.adapters;

import com.belvivex.android.gravidanza.model.api.entities.TodoEntity;
import com.belvivex.android.gravidanza.model.db.vo.Todo;

import org.json.JSONObject;

public class TodoAdapter
    extends AbstractAdapter<com.belvivex.android.gravidanza.model.api.entities.TodoEntity,
        com.belvivex.android.gravidanza.model.db.vo.Todo> {

    @Override
    public com.belvivex.android.gravidanza.model.api.entities.TodoEntity instantiateApiElement() {
        return new TodoEntity();
    }

    @Override
    public com.belvivex.android.gravidanza.model.db.vo.Todo instantiateDBElement() {
        return new Todo();
    }

    @Override
    public String getType() {
        return "todo";
    }

    @Override
    public com.belvivex.android.gravidanza.model.api.entities.TodoEntity getApiElement(com.belvivex.android.gravidanza.model.db.vo.Todo toAdaptee) {
        TodoEntity v = super.getApiElement(toAdaptee);
        v.setWhat(toAdaptee.getWhat_do());
        v.setStart(toAdaptee.getStart());
        v.setEnd(toAdaptee.getEnd());
        return v;
    }

    @Override
    public com.belvivex.android.gravidanza.model.db.vo.Todo getDbElement(com.belvivex.android.gravidanza.model.api.entities.TodoEntity toAdaptee) {
        Todo v = super.getDbElement(toAdaptee);
        v.setWhat_do(toAdaptee.getWhat());
        v.setStart(toAdaptee.getStart());
        v.setEnd(toAdaptee.getEnd());
        return v;
    }

    @Override
    public JSONObject toJSON(Todo entity) {
        JSONObject jso = super.toJSON(entity);
        // Start and end are added only when positive, and the text only when non-empty. For a zero
        // or missing value this method adds no key rather than sending 0 or an empty string.
        if (entity.getStart() != null && entity.getStart() > 0)
            jso = put(jso, "start", entity.getStart());
        if (entity.getEnd() != null && entity.getEnd() > 0)
            jso = put(jso, "end", entity.getEnd());
        if (entity.getWhat_do() != null && entity.getWhat_do().length() > 0)
            jso = put(jso, "what", entity.getWhat_do());
        return jso;
    }
}
