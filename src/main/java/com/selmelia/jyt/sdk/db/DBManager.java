/*
 * Holds one DAO of each kind in static fields that are created when the class is first loaded, and
 * hands them out through static getters. Every caller therefore shares the same instances.
 * ChatHelper and GroupHelper get their table access through these getters.
 */
package com.selmelia.jyt.sdk.db;

/**
 * SDK的DAO
 */
public class DBManager {

    private static final EtohUserDao etohUserDao = new EtohUserDao();

    private static final ChatCategoryDao chatCategoryDao = new ChatCategoryDao();

    private static final ChatForbiddenDao chatForbiddenDao = new ChatForbiddenDao();

    private static final ChannelTagDao channelTagDao = new ChannelTagDao();

    private static final ChannelDao channelDao = new ChannelDao();

    private static final MyGroupInfoDao myGroupInfoDao = new MyGroupInfoDao();

    private static final DingUnreadDao dingUnreadDao = new DingUnreadDao();

    public static EtohUserDao getEtohUserDao() {
        return etohUserDao;
    }

    public static ChatCategoryDao getChatCategoryDao() {
        return chatCategoryDao;
    }

    public static ChatForbiddenDao getChatForbiddenDao() {
        return chatForbiddenDao;
    }

    public static ChannelTagDao getChannelTagDao() {
        return channelTagDao;
    }

    public static ChannelDao getChannelDao() {
        return channelDao;
    }

    public static MyGroupInfoDao getMyGroupInfoDao() {
        return myGroupInfoDao;
    }

    public static DingUnreadDao getDingUnreadDao() {
        return dingUnreadDao;
    }
}
