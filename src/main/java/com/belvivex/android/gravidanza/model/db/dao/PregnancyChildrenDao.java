/*
 * Data access for PregnancyChildren rows with two static helpers over Sugar ORM. deleteAll flags
 * the rows matching a caller's condition with deleted=1 instead of removing them, and find appends
 * a deleted < 1 filter to the caller's condition unless it contains the text "where".
 */
package com.belvivex.android.gravidanza.model.db.dao;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.adapters.PregnancyChildrenAdapter;
import com.belvivex.android.gravidanza.model.api.entities.PregnancyChildrenEntity;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;

import java.util.List;

public class PregnancyChildrenDao extends AbstractDao<PregnancyChildren, PregnancyChildrenEntity, PregnancyChildrenAdapter> {

    @Override
    PregnancyChildren instantiateDbElement() {
        return new PregnancyChildren();
    }

    @Override
    PregnancyChildrenEntity instantiateApiElement(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, PregnancyChildrenEntity.class);
    }

    /**
     * Resets the Dao
     */
    public static void resetDao() {
    }

    public static void deleteAll(Class clazz, String whereCondition, String[] args) {
        String table = PregnancyChildren.getTableName(clazz);
        // Rows stay in the table and are only flagged, so queries testing deleted < 1 stop
        // returning them; args bind to the placeholders in whereCondition.
        String whereDelete = "UPDATE " + table + " SET deleted=1 WHERE " + whereCondition;
        String[] whereDeleteArgs = args;
        PregnancyChildren.executeQuery(whereDelete, whereDeleteArgs);
    }

    public static List<PregnancyChildren> find(Class clazz, String whereCondition, String[] args) {
        int tot = 0;
        String[] finalArgs;

        if (args == null)
            tot = 0;
        else
            tot = args.length;
        if (whereCondition == null) {
            whereCondition = "";
        }
        // The test is case-sensitive; a condition containing "where" runs with its args unchanged.
        // Otherwise "1" is appended as the last argument for the added placeholder, e.g.
        // "pregnancy_id = ?" with {"7"} becomes "pregnancy_id = ? AND deleted < ?" with {"7",
        // "1"}; null args count as none.
        if (whereCondition.contains("where")) {
            finalArgs = new String[tot];
        } else {
            finalArgs = new String[tot + 1];
            finalArgs[tot] = "1";
            // With a null or empty condition only the deleted filter is used.
            whereCondition = whereCondition.isEmpty() ? "deleted < ?" : whereCondition + " AND deleted < ?";
        }
        for (int i = 0; i < tot; i++) {
            finalArgs[i] = args[i];
        }


        return PregnancyChildren.find(clazz, whereCondition, finalArgs);
    }
}
