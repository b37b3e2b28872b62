/*
 * Records finished photos in the PhotoHistory table and keeps their files in step with the rows.
 * addPhotoHistory builds a row from a PicSize, measures the file, writes a quarter-scale JPEG
 * thumbnail into the cache directory and inserts the row. The query methods return rows newest
 * first by create_time. Deleting removes the photo and thumbnail files before the row. A single
 * instance holds the application context and the shared DatabaseHelper, whose cached DAO every
 * method fetches. Failures are logged and turned into false, null or an empty list rather than
 * thrown.
 */
package com.evrolio.zjzcamera.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evrolio.zjzcamera.model.PhotoHistory;
import com.evrolio.zjzcamera.model.PicSize;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片历史记录管理器
 * 提供照片历史记录的增删改查功能
 */
public class PhotoHistoryManager {
    private static final String TAG = "PhotoHistoryManager";
    
    private static PhotoHistoryManager instance;
    private DatabaseHelper databaseHelper;
    /**
     * Application context, used here only to find the cache directory that holds thumbnails.
     */
    private Context context;
    
    /**
     * 私有构造函数
     */
    private PhotoHistoryManager(Context context) {
        this.context = context.getApplicationContext();
        this.databaseHelper = DatabaseHelper.getInstance(this.context);
    }
    
    /**
     * 获取单例实例
     */
    public static synchronized PhotoHistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoHistoryManager(context);
        }
        return instance;
    }
    
    /**
     * 添加照片历史记录
     * @param photoPath 照片路径
     * @param photoType 照片类型
     * @param picSize 照片规格
     * @param paperSize 洗照片纸张规格（仅洗照片时使用）
     * @param withCropLine 是否有裁剪线（仅洗照片时使用）
     * @return 是否成功
     */
    public boolean addPhotoHistory(String photoPath, int photoType, PicSize picSize, 
                                 String paperSize, boolean withCropLine) {
        try {
            Dao<PhotoHistory, Integer> dao = databaseHelper.getPhotoHistoryDao();
            
            // picSize must be non-null; its title, desc, width and height are copied into the row
            // at creation time.
            PhotoHistory history = new PhotoHistory(photoPath, photoType, 
                picSize.title, picSize.desc, picSize.width, picSize.height);
            
            // 如果是洗照片（类型1），添加额外信息
            if (photoType == 1) {
                history.setPaperSize(paperSize);
                history.setWithCropLine(withCropLine);
            }
            
            // 获取文件大小
            File file = new File(photoPath);
            // A missing file leaves fileSize at its default and the insert still goes ahead.
            if (file.exists()) {
                history.setFileSize(file.length());
            }
            
            // 生成缩略图路径（可选）
            String thumbnailPath = generateThumbnail(photoPath);
            if (thumbnailPath != null) {
                history.setThumbnailPath(thumbnailPath);
            }
            
            dao.create(history);
            Log.d(TAG, "添加照片历史记录成功: " + history.toString());
            return true;
            
        } catch (SQLException e) {
            // Only database errors reach here; thumbnail errors were already absorbed inside
            // generateThumbnail.
            Log.e(TAG, "添加照片历史记录失败", e);
            return false;
        }
    }
    
    /**
     * 根据ID获取PhotoHistory
     */
    public PhotoHistory getPhotoHistoryById(int id) {
        try {
            Dao<PhotoHistory, Integer> dao = databaseHelper.getPhotoHistoryDao();
            // A nonexistent id also yields null, so callers cannot tell it apart from a database
            // error.
            return dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, "根据ID获取历史记录失败", e);
            return null;
        }
    }
    public List<PhotoHistory> getAllHistory() {
        try {
            Dao<PhotoHistory, Integer> dao = databaseHelper.getPhotoHistoryDao();
            QueryBuilder<PhotoHistory, Integer> queryBuilder = dao.queryBuilder();
            // false means descending, so the most recently created record comes first.
            queryBuilder.orderBy("create_time", false); // 按创建时间倒序
            return queryBuilder.query();
        } catch (SQLException e) {
            Log.e(TAG, "获取历史记录失败", e);
            // An empty list on failure lets callers iterate without a null check, though it looks
            // the same as having no history.
            return new ArrayList<>();
        }
    }
    
    /**
     * 根据照片类型获取历史记录
     */
    public List<PhotoHistory> getHistoryByType(int photoType) {
        try {
            Dao<PhotoHistory, Integer> dao = databaseHelper.getPhotoHistoryDao();
            QueryBuilder<PhotoHistory, Integer> queryBuilder = dao.queryBuilder();
            // Exact match on photo_type, e.g. 1 returns only records added as type 1, the ones
            // carrying paper size and crop-line data.
            queryBuilder.where().eq("photo_type", photoType);
            queryBuilder.orderBy("create_time", false);
            return queryBuilder.query();
        } catch (SQLException e) {
            Log.e(TAG, "根据类型获取历史记录失败", e);
            return new ArrayList<>();
        }
    }
    
    /**
     * 获取收藏的历史记录
     */
    public List<PhotoHistory> getFavoriteHistory() {
        try {
            Dao<PhotoHistory, Integer> dao = databaseHelper.getPhotoHistoryDao();
            QueryBuilder<PhotoHistory, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("is_favorite", true);
            queryBuilder.orderBy("create_time", false);
            return queryBuilder.query();
        } catch (SQLException e) {
            Log.e(TAG, "获取收藏历史记录失败", e);
            return new ArrayList<>();
        }
    }
    
    /**
     * 更新收藏状态
     */
    public boolean updateFavoriteStatus(int historyId, boolean isFavorite) {
        try {
            Dao<PhotoHistory, Integer> dao = databaseHelper.getPhotoHistoryDao();
            // The whole row is read first so update writes every column back with only the
            // favorite flag changed.
            PhotoHistory history = dao.queryForId(historyId);
            if (history != null) {
                history.setFavorite(isFavorite);
                dao.update(history);
                return true;
            }
        } catch (SQLException e) {
            Log.e(TAG, "更新收藏状态失败", e);
        }
        // Reached both when no row has this id and after a database error.
        return false;
    }
    
    /**
     * 删除历史记录
     */
    public boolean deleteHistory(int historyId) {
        try {
            Dao<PhotoHistory, Integer> dao = databaseHelper.getPhotoHistoryDao();
            PhotoHistory history = dao.queryForId(historyId);
            if (history != null) {
                // 删除照片文件
                deletePhotoFiles(history);
                // 删除数据库记录
                dao.delete(history);
                return true;
            }
        } catch (SQLException e) {
            Log.e(TAG, "删除历史记录失败", e);
        }
        return false;
    }
    
    /**
     * 清空所有历史记录
     */
    public boolean clearAllHistory() {
        try {
            Dao<PhotoHistory, Integer> dao = databaseHelper.getPhotoHistoryDao();
            // Every row is loaded so each one's files can be removed before the rows themselves.
            List<PhotoHistory> allHistory = dao.queryForAll();
            
            // 删除所有照片文件
            for (PhotoHistory history : allHistory) {
                deletePhotoFiles(history);
            }
            
            // 删除数据库记录
            dao.delete(allHistory);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "清空历史记录失败", e);
            return false;
        }
    }
    
    /**
     * 生成缩略图
     */
    private String generateThumbnail(String photoPath) {
        try {
            File photoFile = new File(photoPath);
            if (!photoFile.exists()) {
                return null;
            }
            
            // 创建缩略图目录
            File thumbnailDir = new File(context.getCacheDir(), "thumbnails");
            // Created on first use; if creation fails, opening the output stream below throws and
            // the method returns null.
            if (!thumbnailDir.exists()) {
                thumbnailDir.mkdirs();
            }
            
            // 生成缩略图文件名
            String thumbnailName = "thumb_" + System.currentTimeMillis() + ".jpg";
            File thumbnailFile = new File(thumbnailDir, thumbnailName);
            
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes one pixel in four along each side, so a 4000x3000 photo becomes 1000x750, a
            // sixteenth of the pixels.
            options.inSampleSize = 4; // 缩小4倍
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
            // decodeFile returns null for a file it cannot decode; the method then falls through
            // and returns null.
            if (bitmap != null) {
                FileOutputStream fos = new FileOutputStream(thumbnailFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.close();
                bitmap.recycle();
                return thumbnailFile.getAbsolutePath();
            }
            
        } catch (Exception e) {
            // Any exception, including I/O errors writing the JPEG, is logged and turns into a
            // null path.
            Log.e(TAG, "生成缩略图失败", e);
        }
        return null;
    }
    
    /**
     * 删除照片文件
     */
    private void deletePhotoFiles(PhotoHistory history) {
        // 删除原始照片文件
        if (history.getPhotoPath() != null) {
            File photoFile = new File(history.getPhotoPath());
            if (photoFile.exists()) {
                // The result of delete is ignored, so a file that cannot be removed never blocks
                // removal of the record.
                photoFile.delete();
            }
        }
        
        // 删除缩略图文件
        if (history.getThumbnailPath() != null) {
            File thumbnailFile = new File(history.getThumbnailPath());
            if (thumbnailFile.exists()) {
                thumbnailFile.delete();
            }
        }
    }
}
