package com.velvotro.landing.db;

/**
 * 应用的DAO
 */
public class DBManager {

    private static final WebsiteConfigDaoAdapter websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();

    private static final CompanySpaceDao companySpaceDao = new CompanySpaceDao();

    public static WebsiteConfigDaoAdapter getWebsiteConfigDaoAdapter() {
        return websiteConfigDaoAdapter;
    }

    public static CompanySpaceDao getCompanySpaceDao() {
        return companySpaceDao;
    }
}
