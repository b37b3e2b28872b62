/*
 * Opens the app's SQLite database through ORMLite and creates the PhotoHistory table the first
 * time it opens. Any version change drops that table and creates it again, so every stored row is
 * lost. One process-wide instance is built from the application context and hands out a cached
 * DAO. close() clears that DAO so the next getPhotoHistoryDao() call fetches a new one, and
 * callers get the helper through getInstance before asking for the DAO.
 */
package com.evrolio.zjzcamera.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evrolio.zjzcamera.model.PhotoHistory;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库帮助类
 * 使用ORM Lite管理数据库连接和表结构
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    
    // 数据库名称和版本
    private static final String DATABASE_NAME = "zjz_camera.db";
    /**
     * Raising this value makes onUpgrade run on existing installs, which drops the table and all
     * history rows.
     */
    private static final int DATABASE_VERSION = 1;
    
    // 单例实例
    private static DatabaseHelper instance;
    
    // DAO实例
    private Dao<PhotoHistory, Integer> photoHistoryDao;
    
    /**
     * 构造函数
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * 获取单例实例
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the static instance does not hold on to whichever
            // Activity called first.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }
    
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(TAG, "创建数据库表");
            
            // 创建表
            TableUtils.createTable(connectionSource, PhotoHistory.class);
            
        } catch (SQLException e) {
            Log.e(TAG, "创建数据库表失败", e);
            // The overridden onCreate cannot throw SQLException, so a failed table creation
            // surfaces as an unchecked exception from the call that opened the database.
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, 
                         int oldVersion, int newVersion) {
        try {
            Log.i(TAG, "升级数据库从版本 " + oldVersion + " 到 " + newVersion);
            
            // 简单的升级策略：删除并重新创建表
            TableUtils.dropTable(connectionSource, PhotoHistory.class, true);
            onCreate(database, connectionSource);
            
        } catch (SQLException e) {
            Log.e(TAG, "升级数据库失败", e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * 获取PhotoHistory的Dao
     */
    public Dao<PhotoHistory, Integer> getPhotoHistoryDao() throws SQLException {
        if (photoHistoryDao == null) {
            // Fetched once and reused for every later call until close() resets it.
            photoHistoryDao = getDao(PhotoHistory.class);
        }
        return photoHistoryDao;
    }
    
    @Override
    public void close() {
        super.close();
        // Without this reset, a reopened helper would keep handing out the DAO built on the closed
        // connection.
        photoHistoryDao = null;
    }
}
