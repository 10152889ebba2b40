/*
 * Keeps one SQLiteOpenHelper for the process and hands its writable database to the DAOs. init
 * replaces any earlier helper and opens the database at once, so onCreate or onUpgrade runs at
 * startup instead of during the first query. onCreate builds the schema from the asset script;
 * onUpgrade drops every user table and then calls onCreate, so stored data is lost on any version
 * increase.
 */
package com.selmelia.andframe.bigapple.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selmelia.andframe.bigapple.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app database "&lt;areaType&gt;.db". Its schema is the asset script db/create.sql, whose
 * statements are separated by ';' (lines starting with "--" are comments).
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String CREATE_SCRIPT = "db/create.sql";

    private static DBHelper sInstance;

    private final Context context;

    private DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    /**
     * Opens (creating or upgrading when needed) the database at the given version. Called once at
     * startup, before any DAO.
     */
    public static synchronized void init(int version, String areaType, Context context) {
        // When init runs again, for example with another areaType, the previous helper's
        // connection is closed before the new file is opened.
        if (sInstance != null) {
            sInstance.close();
        }
        // The application context is kept so the static helper never holds on to an Activity.
        sInstance = new DBHelper(context.getApplicationContext(), areaType + ".db", version);
        sInstance.getWritableDatabase();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sInstance == null) {
            throw new IllegalStateException("DBHelper.init has not been called");
        }
        // SQLiteOpenHelper keeps the opened database, so repeated calls return the same connection
        // instead of reopening it.
        return sInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String script;
        try (InputStream in = context.getAssets().open(CREATE_SCRIPT)) {
            script = IOUtils.toString(in, "utf-8");
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + CREATE_SCRIPT, e);
        }

        StringBuilder text = new StringBuilder();
        // A line is dropped only when "--" begins it after trimming; for example "CREATE TABLE
        // a(x);\n-- note\nCREATE TABLE b(y);" leaves two statements.
        for (String line : script.split("\n")) {
            if (!line.trim().startsWith("--")) {
                text.append(line).append('\n');
            }
        }

        for (String statement : text.toString().split(";")) {
            // The whitespace after the final ';' becomes a blank piece, which is skipped here.
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement.trim());
            }
        }
    }

    /**
     * Drops every table and creates the schema again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> tables = new ArrayList<>();
        // Names are collected and the cursor closed before any DROP, so the schema does not change
        // while sqlite_master is read; internal sqlite_ tables and android_metadata are left
        // alone.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }

        onCreate(db);
    }
}
