/*
 * Gives subclass DAOs helpers that run SQL on the one database returned by DBHelper.getDatabase,
 * so DBHelper.init must have run first or that call throws IllegalStateException. Reads turn rows
 * into objects through the mapper callbacks and close the cursor in a finally block, so a mapper
 * that throws does not leave it open. Batch writes put all their rows in one transaction. Every
 * statement goes through log, which prints only while DEBUG is on.
 */
package com.selmelia.andframe.bigapple.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the DAOs; works on the database opened by {@link DBHelper#init}.
 */
public class BasicDao2 {
    private static final String TAG = "BasicDao2";

    /**
     * When true, every statement is logged with its arguments.
     */
    public static boolean DEBUG = false;

    public BasicDao2() {
    }

    /**
     * @param args positional '?' arguments; null for none
     * @return one element per row, an empty list when no row matches
     */
    protected <T> List<T> query(String sql, String[] args, MultiRowMapper<T> mapper) {
        log(sql, args);
        List<T> result = new ArrayList<>();
        Cursor cursor = DBHelper.getDatabase().rawQuery(sql, args);
        try {
            int rowNum = 0;
            while (cursor.moveToNext()) {
                // rowNum counts from 0, so the third row is mapped with rowNum 2; the mapper must
                // not move the cursor, since moveToNext here is what advances it.
                result.add(mapper.mapRow(cursor, rowNum++));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * @return the first row mapped, or null when no row matches
     */
    protected <T> T queryForObject(String sql, String[] args, SingleRowMapper<T> mapper) {
        log(sql, args);
        Cursor cursor = DBHelper.getDatabase().rawQuery(sql, args);
        try {
            // Only the first row is read; any further rows are ignored.
            return cursor.moveToFirst() ? mapper.mapRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * @param args positional '?' arguments; null for none
     */
    protected void execSQL(String sql, Object[] args) {
        log(sql, args);
        SQLiteDatabase db = DBHelper.getDatabase();
        // SQLiteDatabase.execSQL(sql, bindArgs) rejects a null array, so null args, and empty ones
        // too, go to the one-argument overload.
        if (args == null || args.length == 0) {
            db.execSQL(sql);
        } else {
            db.execSQL(sql, args);
        }
    }

    /**
     * Inserts every row in one transaction.
     */
    protected void insertBatch(String table, String nullColumnHack, List<ContentValues> values) {
        SQLiteDatabase db = DBHelper.getDatabase();
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                if (DEBUG) {
                    Log.d(TAG, "INSERT INTO " + table + " " + cv);
                }
                // db.insert reports a failed row by returning -1 instead of throwing, so that row
                // is left out and the others still commit.
                db.insert(table, nullColumnHack, cv);
            }
            // Reached only when no exception was thrown; otherwise endTransaction rolls back every
            // row inserted so far.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs the delete once per argument set, all in one transaction.
     */
    protected void deleteBatch(String table, String whereClause, List<String[]> argsList) {
        SQLiteDatabase db = DBHelper.getDatabase();
        db.beginTransaction();
        try {
            for (String[] args : argsList) {
                log("DELETE FROM " + table + " WHERE " + whereClause, args);
                // Each args array binds the '?' placeholders of the same whereClause; an empty
                // argsList commits an empty transaction.
                db.delete(table, whereClause, args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void log(String sql, Object[] args) {
        if (DEBUG) {
            Log.d(TAG, sql + " " + Arrays.toString(args));
        }
    }
}
