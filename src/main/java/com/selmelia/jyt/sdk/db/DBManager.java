package com.selmelia.jyt.sdk.db;

/**
 * SDK的DAO
 */
public class DBManager {

    private static final EtohUserDao etohUserDao = new EtohUserDao();

    public static EtohUserDao getEtohUserDao() {
        return etohUserDao;
    }
}
