/*
 * Keeps the user's last paper size and crop-line choice in private SharedPreferences through a
 * process-wide singleton. saveLastConfig stores both values and clears the first-use flag;
 * getLastConfig rebuilds a PaperPresetConfig from them with defaults when nothing is stored.
 * resetAll clears every key, which also makes isFirstTimeUse true again.
 */
package com.evrolio.zjzcamera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrolio.zjzcamera.model.PaperPresetConfig;

/**
 * 纸张尺寸偏好设置管理类
 * 用于存储和读取用户最后使用的纸张配置偏好
 */
public class PaperSizePreferences {

    private static final String PREF_NAME = "paper_size_preferences";
    private static final String KEY_LAST_PAPER_SIZE = "last_paper_size";
    private static final String KEY_LAST_CROP_LINE = "last_crop_line";
    private static final String KEY_FIRST_TIME_USE = "first_time_use";

    private static PaperSizePreferences instance;
    private SharedPreferences preferences;

    private PaperSizePreferences(Context context) {
        // The application context is used so the long-lived singleton does not hold an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取纸张偏好设置管理实例
     */
    public static synchronized PaperSizePreferences getInstance(Context context) {
        // Synchronized creation; only the first caller's context is used, and later contexts are
        // ignored.
        if (instance == null) {
            instance = new PaperSizePreferences(context);
        }
        return instance;
    }

    /**
     * 保存用户选择的纸张配置
     * @param config 要保存的纸张配置
     */
    public void saveLastConfig(PaperPresetConfig config) {
        if (config == null) return;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_PAPER_SIZE, config.getPaperSize());
        editor.putBoolean(KEY_LAST_CROP_LINE, config.isCropLine());
        // Any save marks the app as used, so isFirstTimeUse returns false afterwards.
        editor.putBoolean(KEY_FIRST_TIME_USE, false);
        // apply writes asynchronously; a read right after sees the new values from memory.
        editor.apply();
    }

    /**
     * 获取上次使用的纸张配置
     * @return 上次使用的纸张配置
     */
    public PaperPresetConfig getLastConfig() {
        // Never saved or reset: the result is "6 inch" with no crop line, so this method always
        // returns a config.
        String paperSize = preferences.getString(KEY_LAST_PAPER_SIZE, "6 inch");
        boolean cropLine = preferences.getBoolean(KEY_LAST_CROP_LINE, false);
        
        return new PaperPresetConfig("上次使用", paperSize, cropLine, "上次使用的配置");
    }

    /**
     * 检查是否为首次使用
     * @return true表示首次使用，false表示已经使用过
     */
    public boolean isFirstTimeUse() {
        // An absent key means first use, which holds both before any save and after resetAll.
        return preferences.getBoolean(KEY_FIRST_TIME_USE, true);
    }

    /**
     * 获取系统默认配置
     * @return 系统默认的纸张配置
     */
    public PaperPresetConfig getDefaultConfig() {
        return new PaperPresetConfig(
            "默认配置", 
            "6 inch", 
            false, 
            "系统默认配置", 
            true
        );
    }

    /**
     * 清除所有偏好设置（用于重置）
     */
    public void resetAll() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 获取基于使用习惯的推荐配置
     * @return 推荐的纸张配置
     */
    public PaperPresetConfig getRecommendedConfig() {
        // Returns fixed values; no stored preference is read.
        return new PaperPresetConfig(
            "推荐配置", 
            "6 inch", 
            false, 
            "基于使用习惯的推荐配置"
        );
    }
}
