/*
 * Wraps a Context so database files live in a COW/db folder under the app's files directory
 * instead of the default database location. getDatabasePath creates that folder, and an empty
 * file, when they are missing. Both openOrCreateDatabase overrides then open whatever file that
 * path gives back.
 */
package com.garteto.cow.jpush.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 设置存放的数据库路径
 */
public class DatabaseContext extends ContextWrapper {

    /**
     * 表示存放数据库的位置
     */
    private String databaseDirectory;

    public DatabaseContext(Context base) {
        super(base);
        // For example, a files directory of /data/x/files gives /data/x/files/COW/db.
        databaseDirectory = base.getFilesDir()
                .getAbsolutePath() + "/COW/db";
    }

    @Override
    public File getDatabasePath(String name) {
        File file = new File(databaseDirectory);// 数据库文件夹

        if (!file.exists()) {// 数据库文件夹不存在，创建文件夹
            // mkdirs also creates the COW parent folder on first use.
            file.mkdirs();
        }

        String dbPath = databaseDirectory + "/" + name;// 设置数据库文件所在的位置
        File dbFile = new File(dbPath);// 创建数据库文件

        boolean isFileCreateSuccess = false;
        if (!dbFile.exists()) {
            try {
                // createNewFile leaves a zero-length file, which SQLite opens as an empty
                // database.
                isFileCreateSuccess = dbFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("GarteTo_zxga", e.toString());
            }
        } else {
            isFileCreateSuccess = true;
        }
        // Null comes back only when the file was missing and could not be created.
        if (isFileCreateSuccess)
            return dbFile;
        else
            return null;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        // Only the name is used; the database opens with a null cursor factory at the resolved
        // path, so the name message.db gives <files>/COW/db/message.db.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // Works the same as the three-argument form, and the error handler is not passed on.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
