package com.belvivex.android.gravidanza.model.api.entities;

/**
 * Child of a pregnancy; only the common fields are carried.
 */
public class PregnancyChildrenEntity extends ApiElement {

}
