/*
 * Builds and reads the stored groups used to browse names: one alphabetical group per letter a to
 * z and one group per distinct origin, each holding a count of matching Name rows. initialize
 * creates them only when no non-deleted group exists, so it needs the names already seeded; counts
 * are computed once and not refreshed by later calls.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.adapters.ConcreteAdapter;
import com.belvivex.android.gravidanza.model.api.entities.ApiElement;
import com.belvivex.android.gravidanza.model.db.vo.Name;
import com.belvivex.android.gravidanza.model.db.vo.NameGroups;

import java.util.ArrayList;
import java.util.List;

public class NameGroupsDao extends AbstractDao<Name, ApiElement, ConcreteAdapter<ApiElement, Name>> {
    @Override
    Name instantiateDbElement() {
        return new Name();
    }

    @Override
    ApiElement instantiateApiElement(String json) {
        return new Gson().fromJson(json, ApiElement.class);
    }

    /**
     * Resets the Dao
     */
    public static void resetDao() {

    }

    public static void initialize() {
        if (NameGroups.count(NameGroups.class, " name_type >= ? AND  deleted < ?", new String[]{"0", "1"}) < 1) {
            List<NameGroups> groups = new ArrayList<>();
            // one alphabetical group for each letter from 'a' to 'z'
            for (int i = 97; i < 123; i++) {
                NameGroups g = new NameGroups();
                String ORIGIN_WHERE = "LOWER(name) LIKE ? AND  deleted < ?";
                String[] ORIGIN_ARGS = new String[]{((char) i) + "%", "1"};
                long count = Name.count(Name.class, ORIGIN_WHERE, ORIGIN_ARGS);
                g.setTot(count);
                g.setName(((char) i) + "");
                g.setGuid("installdemodata");
                g.setNameType(0);
                groups.add(g);
            }
            String ORIGINGROUP_WHERE = "favorite>=? AND  deleted < ?";
            String[] ORIGINGROUP_ARGS = new String[]{"0", "1"};
            // Grouping by origin returns one Name per distinct origin among non-deleted rows.
            List<Name> names = Name.find(Name.class, ORIGINGROUP_WHERE, ORIGINGROUP_ARGS, "origin", null, null);
            for (Name n : names) {
                NameGroups g = new NameGroups();
                String ORIGIN_WHERE = "LOWER(origin) LIKE ?";
                // The origin is used as a LIKE pattern without wildcards, so each count matches
                // that origin exactly, ignoring case for ASCII letters.
                String[] ORIGIN_ARGS = new String[]{n.getOrigin().toLowerCase()};
                long count = Name.count(Name.class, ORIGIN_WHERE, ORIGIN_ARGS);
                g.setTot(count);
                g.setName(n.getOrigin());
                g.setNameType(1);
                groups.add(g);
            }
            // Letter groups are stored ahead of origin groups in a single call.
            NameGroups.saveMultiValues(groups, false);
        }
    }

    public static List<NameGroups> getAlphabeticalGroups() {
        // name_type 0 marks the letter groups created by initialize.
        return NameGroups.find(NameGroups.class, "name_type=? AND  deleted < ?", "0", "1");
    }

    public static List<NameGroups> getOriginGroups() {
        // name_type 1 marks the origin groups created by initialize.
        return NameGroups.find(NameGroups.class, "name_type=? AND  deleted < ?", "1", "1");
    }
}
