/*
 * One saved photo in the history table (ORMLite): the file, its type (0 = electronic photo,
 * 1 = layout photo), the size it was made for, the paper and crop-line choice of a layout, the
 * file size, a thumbnail, the favourite flag and the time the record was made.
 */
package com.evrolio.zjzcamera.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * ORMLite maps the class to this table and each field to its columnName below, so renaming any of
 * them points the class at another table or column and rows already stored are no longer read
 * back.
 */
@DatabaseTable(tableName = "photo_history")
public class PhotoHistory {

    /**
     * The database assigns the id when the row is inserted, so an object built in code and not yet
     * stored holds the int default 0.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "photo_path")
    private String photoPath;
    @DatabaseField(columnName = "photo_type")
    private int photoType;
    @DatabaseField(columnName = "pic_size_title")
    private String picSizeTitle;
    @DatabaseField(columnName = "pic_size_desc")
    private String picSizeDesc;
    @DatabaseField(columnName = "pic_width")
    private int picWidth;
    @DatabaseField(columnName = "pic_height")
    private int picHeight;
    /**
     * paperSize and withCropLine are not set by the six-argument constructor; they stay null and
     * false until their setters are called.
     */
    @DatabaseField(columnName = "paper_size")
    private String paperSize;
    @DatabaseField(columnName = "with_crop_line")
    private boolean withCropLine;
    /**
     * Stays 0 until setFileSize is called; the constructor does not look at the file.
     */
    @DatabaseField(columnName = "file_size")
    private long fileSize;
    @DatabaseField(columnName = "thumbnail_path")
    private String thumbnailPath;
    @DatabaseField(columnName = "is_favorite")
    private boolean isFavorite;
    /**
     * The six-argument constructor stamps the moment the object is built, not when it is inserted;
     * the no-argument constructor leaves it null until ORMLite fills it from a row.
     */
    @DatabaseField(columnName = "create_time")
    private Date createTime;

    /** For ORMLite. */
    public PhotoHistory() {
    }

    /**
     * Sets only the fields fixed when a photo is made; paper, crop line, file size, thumbnail and
     * favourite start at their defaults and come in through the setters.
     */
    public PhotoHistory(String photoPath, int photoType, String picSizeTitle, String picSizeDesc,
                        int picWidth, int picHeight) {
        this.photoPath = photoPath;
        this.photoType = photoType;
        this.picSizeTitle = picSizeTitle;
        this.picSizeDesc = picSizeDesc;
        this.picWidth = picWidth;
        this.picHeight = picHeight;
        this.createTime = new Date();
    }

    public int getId() {
        return id;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public int getPhotoType() {
        return photoType;
    }

    public String getPicSizeTitle() {
        return picSizeTitle;
    }

    public String getPicSizeDesc() {
        return picSizeDesc;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public String getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(String paperSize) {
        this.paperSize = paperSize;
    }

    public boolean isWithCropLine() {
        return withCropLine;
    }

    public void setWithCropLine(boolean withCropLine) {
        this.withCropLine = withCropLine;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Changes only the field in memory; nothing here writes to the database, so the row keeps its
     * old value until the object is stored again.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public Date getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        // picSizeDesc and thumbnailPath are left out; for example, a size titled "一寸" at 295x413
        // prints as "picSize=一寸 295x413".
        return "PhotoHistory{id=" + id + ", photoPath=" + photoPath + ", photoType=" + photoType
                + ", picSize=" + picSizeTitle + " " + picWidth + "x" + picHeight
                + ", paperSize=" + paperSize + ", withCropLine=" + withCropLine
                + ", fileSize=" + fileSize + ", isFavorite=" + isFavorite
                + ", createTime=" + createTime + "}";
    }
}
