package com.tortarel.JustErp.lib.utils;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The app's one xUtils database (Hash, Sys, Msg, CookieDomain, AppLog, tbl_sku …). Tables are
 * created by xUtils on first use; x.Ext.init must have run (InitUtil).
 */
public class DbHelper {
    public static final String DB_NAME = "justerp.db";
    public static final int DB_VERSION = 1;

    private static DbManager.DaoConfig daoConfig;

    private static synchronized DbManager.DaoConfig getDaoConfig() {
        if (daoConfig == null) {
            daoConfig = new DbManager.DaoConfig()
                    .setDbName(DB_NAME)
                    .setDbVersion(DB_VERSION)
                    .setAllowTransaction(true);
        }
        return daoConfig;
    }

    /**
     * xUtils keeps one DbManager per config, so every call returns the same open database.
     */
    public static DbManager getDb() {
        try {
            return x.getDb(getDaoConfig());
        } catch (DbException e) {
            throw new RuntimeException("无法打开数据库 " + DB_NAME, e);
        }
    }
}
