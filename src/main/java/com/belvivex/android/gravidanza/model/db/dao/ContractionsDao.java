/*
 * Provides list queries for stored contractions and contraction groups. It also supplies the
 * factory hooks AbstractDao uses to create local rows and to parse server JSON into
 * ContractionEntity.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.adapters.ContractionAdapter;
import com.belvivex.android.gravidanza.model.api.entities.ContractionEntity;
import com.belvivex.android.gravidanza.model.db.vo.Contractions;
import com.belvivex.android.gravidanza.model.db.vo.ContractionsGroup;

import java.util.List;

public class ContractionsDao extends AbstractDao<Contractions,
        ContractionEntity, ContractionAdapter>{

    public static void resetDao(){
    }

    /**
     * Returns live groups with a positive date, newest first; rows with a NULL deleted flag do not
     * match deleted < 1.
     */
    public static List<ContractionsGroup> loadAllContractionsGroups(){
        List<ContractionsGroup> output = ContractionsGroup.find(ContractionsGroup.class,
                "date > ? AND deleted < ?",new String[]{"0", "1"}, null, "date DESC", null);
        return output;
    }

    public static List<Contractions> loadAllContractions(){
        // Returns live contractions with a positive start value, newest first, under the same
        // deleted rule.
        List<Contractions> output = Contractions.find(Contractions.class,
                "start > ? AND deleted < ?",new String[]{"0", "1"}, null, "start DESC", null);
        return output;
    }



    @Override
    Contractions instantiateDbElement() {
        return new Contractions();
    };

    @Override
    ContractionEntity instantiateApiElement(String apiObjectString) {
        Gson gson = new Gson();
        return  gson.fromJson(apiObjectString, ContractionEntity.class);
    };

}
