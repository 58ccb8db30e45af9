/*
 * Offers a reset hook for hospital comments that does nothing and holds no state.
 */
package com.belvivex.android.gravidanza.model.db.dao;

public class HospitalCommentDao {
    public static void resetDao(){}
}
