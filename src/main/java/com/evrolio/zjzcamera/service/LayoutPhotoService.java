/*
 * Produces layout photos by forwarding requests to the on-device service returned by
 * LocalPhotoRuntime.sdk(), which throws until LocalPhotoRuntime.init has run. The overloads
 * without a paper size go straight to the service's default layout call. The config-based and
 * fixed-size overloads all pass through generateLayoutPhotoWithPaperSize, which turns a loose
 * paper name into a PaperSize before calling the service. Results and errors reach the caller only
 * through the ApiCallback, never as return values.
 */
package com.evrolio.zjzcamera.service;

import android.graphics.Bitmap;

import com.evrolio.zjzcamera.model.PicSize;
import com.evrolio.zjzcamera.service.callback.ApiCallback;
import com.mivania.idphoto.sdk.PaperSize;

import java.util.Locale;

/**
 * 版式照片服务类
 * 提供生成6寸、5寸、A4、4R、3R版式照片的业务方法
 */
public class LayoutPhotoService {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static LayoutPhotoService instance;

    private LayoutPhotoService() {
    }

    public static LayoutPhotoService getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // racing threads from each building one.
        if (instance == null) {
            synchronized (LayoutPhotoService.class) {
                if (instance == null) {
                    instance = new LayoutPhotoService();
                }
            }
        }
        return instance;
    }

    /**
     * 生成版式照片（使用默认配置）
     */
    public void generateLayoutPhoto(
            String srcImagePath,
            PicSize picSize,
            ApiCallback<Bitmap> callback) {
        LocalPhotoRuntime.sdk().generateLayoutPhoto(srcImagePath, picSize, callback);
    }
    
    /**
     * 生成版式照片（带配置参数）
     * @param srcImagePath 源图片路径
     * @param picSize 照片规格
     * @param config 版式配置
     * @param callback 回调
     */
    public void generateLayoutPhoto(
            String srcImagePath,
            PicSize picSize,
            LayoutConfig config,
            ApiCallback<Bitmap> callback) {
        // Reads only cropLine and paperSize from the config, so a null config throws
        // NullPointerException here instead of reaching the callback.
        generateLayoutPhotoWithPaperSize(srcImagePath, picSize, config.cropLine, config.paperSize, callback);
    }
    
    /**
     * 生成预览图
     * @param srcImagePath 源图片路径
     * @param picSize 照片规格
     * @param callback 回调
     */
    public void generatePreview(
            String srcImagePath,
            PicSize picSize,
            ApiCallback<Bitmap> callback) {
        // 调用generateLayoutPhoto
        generateLayoutPhoto(srcImagePath, picSize, callback);
    }
    
    /**
     * 版式照片配置类
     */
    public static class LayoutConfig {
        public String kbLimit = "200";
        public String dpi = "300";
        /**
         * The space is harmless because normalization strips it, turning "6 inch" into "6inch".
         */
        public String paperSize = "6 inch";
        public boolean cropLine = false;
        
        public LayoutConfig setKbLimit(String kb) {
            this.kbLimit = kb;
            return this;
        }
        
        public LayoutConfig setDpi(String dpi) {
            this.dpi = dpi;
            return this;
        }
        
        public LayoutConfig setPaperSize(String size) {
            this.paperSize = size;
            return this;
        }
        
        public LayoutConfig setCropLine(boolean crop) {
            this.cropLine = crop;
            return this;
        }
    }

    /**
     * 生成版式照片（使用指定纸张尺寸）
     * @param srcImagePath 源图片路径
     * @param picSize 照片尺寸
     * @param cropLine 是否裁边线
     * @param paperSize 纸张尺寸：6inch, 5inch, a4, 4r, 3r
     * @param callback 回调
     */
    public void generateLayoutPhotoWithPaperSize(
            String srcImagePath,
            PicSize picSize,
            boolean cropLine,
            String paperSize,
            ApiCallback<Bitmap> callback) {
        
        // 映射纸张尺寸
        PaperSize paper;
        // A null name defaults to six inch; otherwise the name is lowercased and stripped of
        // underscores, hyphens and spaces, so "6 Inch" becomes "6inch" and "R_4" becomes "r4". The
        // Chinese names pass through unchanged.
        String key = paperSize == null ? "6inch"
                : paperSize.toLowerCase(Locale.ROOT).replace("_", "").replace("-", "").replace(" ", "");
        switch (key) {
            case "6inch":
            case "sixinch":
            case "6":
            case "六寸":
                paper = PaperSize.SIX_INCH;
                break;
            case "5inch":
            case "5":
            case "五寸":
                paper = PaperSize.FIVE_INCH;
                break;
            case "a4":
                paper = PaperSize.A4;
                break;
            case "4r":
            case "r4":
                paper = PaperSize.R4;
                break;
            case "3r":
            case "r3":
                paper = PaperSize.R3;
                break;
            // An unmatched key such as "7inch" or "" never reaches the service; reject posts
            // onStart and then onError to the main thread, so this method returns before the
            // callback fires.
            default:
                LocalPhotoRuntime.reject(callback, "不支持的相纸规格，请重新选择");
                return;
        }
    
        LocalPhotoRuntime.sdk().generateLayoutPhoto(srcImagePath, picSize, paper, cropLine, callback);
    }
    
    /**
     * 生成6寸版式照片
     * @param srcImagePath 源图片路径
     * @param picSize 照片尺寸
     * @param cropLine 是否裁边线
     * @param callback 回调
     */
    public void generate6InchLayoutPhoto(
            String srcImagePath,
            PicSize picSize,
            boolean cropLine,
            ApiCallback<Bitmap> callback) {
        // Fixed to the six-inch sheet, with the crop-line choice left to the caller.
        generateLayoutPhotoWithPaperSize(srcImagePath, picSize, cropLine, "6inch", callback);
    }
    
    /**
     * 生成A4版式照片
     * @param srcImagePath 源图片路径
     * @param picSize 照片尺寸
     * @param callback 回调
     */
    public void generateA4LayoutPhoto(
            String srcImagePath,
            PicSize picSize,
            ApiCallback<Bitmap> callback) {
        // Fixed to A4 with crop lines always off.
        generateLayoutPhotoWithPaperSize(srcImagePath, picSize, false, "a4", callback);
    }
}
