/*
 * Pairs PregnancyChildrenEntity with the PregnancyChildren record for the generic AbstractAdapter.
 * It supplies only the two factory methods and a null getType, so field copying and JSON output
 * come from the base class.
 */
package com.belvivex.android.gravidanza.model.api.adapters;

import com.belvivex.android.gravidanza.model.api.entities.PregnancyChildrenEntity;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;

public class PregnancyChildrenAdapter extends AbstractAdapter<PregnancyChildrenEntity, PregnancyChildren>{

    @Override
    protected PregnancyChildrenEntity instantiateApiElement() {
        return new PregnancyChildrenEntity();
    }

    @Override
    protected PregnancyChildren instantiateDBElement() {
        return new PregnancyChildren();
    }

    @Override
    public String getType() {
        return null;
    }
}
