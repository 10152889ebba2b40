/*
 * Called by BasicDao2.queryForObject only when the query returns a row.
 */
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

/**
 * Maps the row the cursor stands on; used for queries that return at most one row.
 */
public interface SingleRowMapper<T> {
    T mapRow(Cursor cursor);
}
