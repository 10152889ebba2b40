package com.velvotro.landing.db;

/**
 * 应用的DAO
 */
public class DBManager {

    private static final WebsiteConfigDaoAdapter websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();

    public static WebsiteConfigDaoAdapter getWebsiteConfigDaoAdapter() {
        return websiteConfigDaoAdapter;
    }
}
