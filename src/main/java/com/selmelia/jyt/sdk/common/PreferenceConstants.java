/*
 * Names the keys under which chat data and timestamps are stored. Fixed keys sit beside static
 * builders that append a user, group, school, role, code or time to a prefix, so each one gets its
 * own entry. The builders only join strings, keep no state and can be called in any order.
 */
package com.selmelia.jyt.sdk.common;

public class PreferenceConstants {
    public static final String GROUP_INFO = "groupInfo";
    public static final String GROUP_MEMBER_LIST = "groupMemberList";
    public static final String GROUP_CHAT_AUTHOR_MAP = "groupChatAuthorMap";
    public static final String TOP_TIME_LIST = "topTimeList";
    public static final String SILENT_MODE = "silentMode";
    public static final String MY_GROUP_LIST = "myGroupList_";
    public static final String NEAR_IMG_LIST = "nearImgList_";
    public static final String SESSION_UPDATE_TIME = "sessionUpdateTime_";
    public static final String SESSION_UPDATE_CONTENT = "sessionUpdateContent_";

    public static final String QI_NIU_TOKEN = "qi_niu_token";
    public static final String TAKE_PIC_TEMP_URL = "take.pic.temp.url";

    public static final String ROLE_INFO_LIST = "roleInfoList";//角色列表

    public static final String MSG_UPDATE_1 = "msgUpdate1";

    public static final String SOCKET_GROUP_INFO_TIME_PREFIX = "socketGroupInfoTime_";
    /**
     * Joins role and group with "_", e.g. role 2 and group "g1" give "socketGroupInfoTime_2_g1".
     */
    public static String socketGroupInfoTime(int role, String groupId) {
        return SOCKET_GROUP_INFO_TIME_PREFIX + role + "_" + groupId;
    }

    public static final String HAS_UPDATE_CHAT_GROUP_TYPE_PREFIX = "hasUpdateChatGroupType_";
    /**
     * Java string concatenation turns a null userId into the text "null", so every null caller
     * shares one key.
     */
    public static String hasUpdateChatGroupType (String userId){
        return HAS_UPDATE_CHAT_GROUP_TYPE_PREFIX + userId;
    }

    public static final String ENV_CONFIG = "env_configs";
    public static final String BADGE_COUNT = "badge_count";
    public static final String MIUI_BADGE_COUNT = "miui_badge_count_";

    /**
     * Only the isMiui branch varies by user. (true, "u1") gives "miui_badge_count_u1", (true,
     * null) gives the bare prefix, and false always gives "badge_count" whatever userId is.
     */
    public static String getBadgeCount(String userId, boolean isMiui) {
        if (isMiui) {
            if (userId == null) {
                return MIUI_BADGE_COUNT;
            }
            return MIUI_BADGE_COUNT + userId;
        }
        return BADGE_COUNT;
    }

    public static final String UNIQUE_KEY = "unique_key";

    public static final String LAST_REQUEST_APP_INFO_PREFIX = "lastRequestAppInfoTime_";

    public static final String LAST_REQUEST_GROUP_APP_LIST_PREFIX = "lastRequestGroupAppListTime_";
    public static String getAppInfoByCodeLastTime(String code) {
        return LAST_REQUEST_APP_INFO_PREFIX + code;
    }

    public static final String APP_INFO_DATA_PREFIX = "AppInfoDATA_";
    /**
     * The prefix is declared further down, which is allowed for a static final constant. groupId
     * and schoolId are joined with no separator, e.g. ("g1","s1") gives "GroupAppListDATA_g1s1".
     */
    public static String getGroupAppList(String groupId, String schoolId) {
        return GROUP_APP_LIST_DATA_PREFIX + groupId + schoolId;
    }

    public static final String GROUP_APP_LIST_DATA_PREFIX = "GroupAppListDATA_";

    /**
     * This is the timestamp key, built the same way as the data key in getGroupAppList but under
     * its own prefix.
     */
    public static String groupAppListTime(String groupId, String schoolId) {
        return LAST_REQUEST_GROUP_APP_LIST_PREFIX + groupId + schoolId;
    }

    public static String getAppInfoByCode(String code) {
        return APP_INFO_DATA_PREFIX + code;
    }

    public static final String CHANNEL_LIST_VERSION = "channel.list.version";

    /**
     * The key includes currentTime, so each distinct time value names a separate entry, e.g.
     * ("u1", 1000) gives "dingDangLatestTime_u1_1000".
     */
    public static String dingDangLatestTime(String userId, long currentTime) {
        return "dingDangLatestTime_"+userId + "_" + currentTime;
    }
    
    public static final String LAST_REQUEST_SECONDTAG_TIME_PREFIX = "lastRequestSecondTagTime_";

    public static String secondTagListTime(String targetId) {
        return LAST_REQUEST_SECONDTAG_TIME_PREFIX + targetId;
    }
}
