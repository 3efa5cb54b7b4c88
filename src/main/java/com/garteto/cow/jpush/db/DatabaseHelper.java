/*
 * Provides one process-wide ORMLite open helper for message.db, opened through DatabaseContext so
 * the file sits in the COW/db folder. onCreate builds the MessageBean table, and onUpgrade drops
 * the table and builds it again. Dao instances are cached by the class's simple name, so repeated
 * callers share one Dao. close clears the singleton, so the next getHelper call builds a fresh
 * helper.
 */
package com.garteto.cow.jpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.garteto.cow.config.Constant;
import com.garteto.cow.jpush.bean.MessageBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库创建
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Holds the shared instance; it is null until the first getHelper call and becomes null again
     * after close.
     */
    private static DatabaseHelper instance;

    /**
     * Keyed by simple class name, so two entity classes with the same simple name in different
     * packages would map to the same entry.
     */
    private Map<String, Dao> daoCache = new HashMap<String, Dao>();


    /**
     * 数据库版本
     */
    public final static int DB_VERSION = Constant.DATA_BASE_DB_VERSION;

    private DatabaseHelper(Context context) {
        super(context, "message.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db,
                         ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, MessageBean.class);// 创建数据库表
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag makes dropTable ignore errors such as a missing table; all stored
            // messages are discarded whenever the version rises.
            TableUtils.dropTable(connectionSource, MessageBean.class, true);//删除数据库表后重新创建
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取单例的数据库操作实例
     */
    public static synchronized DatabaseHelper getHelper(Context context) {

        // Using the application context keeps the singleton from holding on to an Activity that a
        // caller passed in.
        context = context.getApplicationContext();

        if (instance == null) {
            synchronized (DatabaseHelper.class) {

                if (instance == null)
                    instance = new DatabaseHelper(new DatabaseContext(context));
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {

        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }
        // On a cache miss the Dao comes from ORMLite and is stored, so later calls for the same
        // class return the same object.
        if (dao == null) {
            dao = super.getDao(clazz);

            daoCache.put(className, dao);
        }

        return dao;
    }

    @Override
    public void close() {

        super.close();

        // Clearing this field means the next getHelper call creates a new helper and opens the
        // database again.
        instance = null;

        for (String key : daoCache.keySet()) {
            Dao dao = daoCache.get(key);
        }
    }

}
