/*
 * Generic subclass of AbstractAdapter in which the two factory hooks and getType each return null,
 * showing the three methods a new entity adapter has to override.
 */
package com.belvivex.android.gravidanza.model.api.adapters;

import com.belvivex.android.gravidanza.model.api.entities.ApiElement;
import com.belvivex.android.gravidanza.model.db.vo.DBElement;

/**
 * Give an example to adapt new types.<br/>
 * Unimplemented class
 */
public class ConcreteAdapter<T extends ApiElement, U extends DBElement>
        extends AbstractAdapter<T, U> {
    @Override
    protected T instantiateApiElement() {
        return null;
    }

    @Override
    protected U instantiateDBElement() {
        return null;
    }

    @Override
    public String getType() {
        return null;
    }
}
