/*
 * Only PreferenceModel's switch statements read these; each constant has its own case.
 */
package com.selmelia.andframe.bigapple.utils.sharepreference.helper;

/**
 * Type of a stored value; picks the typed SharedPreferences getter and putter.
 */
public enum Types {
    STRING,
    BOOLEAN,
    INTEGER,
    LONG,
    FLOAT
}
