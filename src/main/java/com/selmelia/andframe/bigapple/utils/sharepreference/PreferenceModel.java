/*
 * Wraps two private SharedPreferences files behind one process-wide instance: plain string and
 * boolean accessors for the ordinary store, and type-switched accessors for the system-properties
 * store, where a Types value picks which typed getter or putter runs. Writes go through apply, so
 * readers see the value at once while the disk write happens in the background with no result
 * reported.
 */
package com.selmelia.andframe.bigapple.utils.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.Map;

/**
 * Two SharedPreferences stores: the ordinary one ("preferences") and the system properties
 * ("system_properties").
 */
public class PreferenceModel {
    private static final String PREFERENCES = "preferences";
    private static final String SYSTEM_PROPERTIES = "system_properties";

    private static PreferenceModel sInstance;

    private final Context context;
    private final SharedPreferences preferences;
    private final SharedPreferences systemProperties;

    private PreferenceModel(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.systemProperties = context.getSharedPreferences(SYSTEM_PROPERTIES, Context.MODE_PRIVATE);
    }

    /**
     * The instance of the process, built from the application context of ctx (built again only when
     * that application context changes). Before the application exists (attachBaseContext), ctx
     * itself is used.
     */
    public static synchronized PreferenceModel instance(Context ctx) {
        // An Activity and its Application give the same application context, so calls from
        // different screens reuse one instance.
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (sInstance == null || sInstance.context != app) {
            sInstance = new PreferenceModel(app);
        }
        return sInstance;
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * @param def  default of the given type (String, Boolean, Integer, Long or Float)
     * @param type picks the typed getter
     */
    public Object getSystemProperties(String key, Object def, Types type) {
        switch (type) {
            case BOOLEAN:
                // def is cast to a wrapper type and unboxed, so a null def throws
                // NullPointerException and a def of another class throws ClassCastException; a key
                // stored under a different type also makes the typed getter throw
                // ClassCastException.
                return systemProperties.getBoolean(key, (Boolean) def);
            case INTEGER:
                return systemProperties.getInt(key, (Integer) def);
            case LONG:
                return systemProperties.getLong(key, (Long) def);
            case FLOAT:
                return systemProperties.getFloat(key, (Float) def);
            case STRING:
            // STRING, and any Types value without its own case, reads a string.
            default:
                return systemProperties.getString(key, (String) def);
        }
    }

    /**
     * @param value a value of the given type (String, Boolean, Integer, Long or Float)
     * @param type  picks the typed putter
     */
    public void saveSystemProperties(String key, Object value, Types type) {
        SharedPreferences.Editor editor = systemProperties.edit();
        switch (type) {
            case BOOLEAN:
                // Unboxing a null value throws NullPointerException in these cases, and a value of
                // another wrapper class fails the cast.
                editor.putBoolean(key, (Boolean) value);
                break;
            case INTEGER:
                editor.putInt(key, (Integer) value);
                break;
            case LONG:
                editor.putLong(key, (Long) value);
                break;
            case FLOAT:
                editor.putFloat(key, (Float) value);
                break;
            case STRING:
            default:
                // A null string removes the key, as SharedPreferences.Editor.putString treats null
                // like remove.
                editor.putString(key, (String) value);
                break;
        }
        // Nothing reaches the store until this apply, so each call writes exactly one key.
        editor.apply();
    }

    /**
     * @return a copy of every system property
     */
    public Map<String, ?> getAllSystemProperties() {
        return systemProperties.getAll();
    }

    public void removeSystemProperties(String key) {
        systemProperties.edit().remove(key).apply();
    }
}
