/*
 * Holds the string keys under which settings are stored in SharedPreferences, so every reader and
 * writer uses the same key; changing a value orphans data already saved under the old key.
 */
package com.selmelia.jyt.tool.common;

/**
 * sharedpreference key constants
 */
public class PreferenceConstants {

    public static final String UNIQUE_KEY = "unique_key";
    public static final String ENV_CONFIG = "env_configs";
    public static final String UPLOAD_CONFIG = "upload_config";
    public static final String TAKE_PIC_TEMP_URL = "take.pic.temp.url";

    /**
     * 声音
     */
    public static final String SOUND_ENABLE = "soundEnable";

    /**
     * 震动
     */
    public static final String SHAKE_ENABLE = "shakeEnable";
    
    public static final String NOTIFICATION_ENABLE = "notificationEnable";
}
