/*
 * Called by BasicDao2.query once per row, with a zero-based row number.
 */
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

/**
 * Maps the row the cursor stands on; used for queries that may return many rows.
 */
public interface MultiRowMapper<T> {
    T mapRow(Cursor cursor, int rowNum);
}
