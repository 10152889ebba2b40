/*
 * Holds one instance of each app DAO in static final fields. They are created when the class is
 * first used, and every getter returns the same instance, so all callers share them.
 */
package com.velvotro.landing.db;

/**
 * 应用的DAO
 */
public class DBManager {

    private static final WebsiteConfigDaoAdapter websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();

    private static final CompanySpaceDao companySpaceDao = new CompanySpaceDao();

    private static final MsgSessionDao msgSessionDao = new MsgSessionDao();

    private static final ChannelDao channelDao = new ChannelDao();

    public static WebsiteConfigDaoAdapter getWebsiteConfigDaoAdapter() {
        return websiteConfigDaoAdapter;
    }

    public static CompanySpaceDao getCompanySpaceDao() {
        return companySpaceDao;
    }

    public static MsgSessionDao getMsgSessionDao() {
        return msgSessionDao;
    }

    public static ChannelDao getChannelDao() {
        return channelDao;
    }
}
