/*
 * Wraps an ORMLite Dao for MessageBean rows so stored push messages can be added, fetched,
 * updated, deleted and listed. The constructor gets the shared DatabaseHelper and asks it for its
 * cached Dao, and every method then hands its work to that Dao. SQL errors are printed and turned
 * into a plain return value instead of being thrown: null for lookups and lists, -1 for deletes,
 * and nothing for writes.
 */
package com.garteto.cow.jpush.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.garteto.cow.jpush.bean.MessageBean;
import com.garteto.cow.jpush.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 极光推送消息数据访问
 */
public class MessageDao {

    private Dao<MessageBean, Integer> dao;
    private DatabaseHelper databaseHelper;
    private Context context;

    public MessageDao(Context context) {
        this.context = context;
        try {
            // The helper is a process-wide singleton, so every MessageDao, whatever context built
            // it, works on the same database and the same cached Dao.
            databaseHelper = DatabaseHelper.getHelper(context);
            dao = databaseHelper.getDao(MessageBean.class);

        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增
     */
    public void add(MessageBean message) {
        try {
            dao.create(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找
     */
    public MessageBean get(int id) {
        try {
            // queryForId yields null when no row has this id, so a null from this method means
            // either the row was not found or the query failed.
            return dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新
     */
    public void update(MessageBean user) {
        try {
            dao.update(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除
     */
    public int del(int id) {
        try {
            // deleteById returns the number of rows removed, which is 0 when the id is absent; the
            // -1 below stands only for a SQL failure.
            return dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public QueryBuilder<MessageBean, Integer> queryBuilder() {
        return dao.queryBuilder();
    }

    /**
     * 查询所有
     */
    public List<MessageBean> queryAllMessage() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    public List<MessageBean> queryAllMessageForUserId(String userId) {
        try {
            // Sorts by the id column in descending order and filters on the user_id column, so
            // rows with the highest ids come first; these strings are database column names, not
            // Java field names.
            return queryBuilder().orderBy("id", false).where()
                    .eq("user_id", userId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<MessageBean> queryAllMessageForType(String userId, String messageType) {
        try {
            // Uses the same ordering, and both user_id and msg_type must match exactly.
            return queryBuilder().orderBy("id", false).where()
                    .eq("user_id", userId).and().eq("msg_type", messageType).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
