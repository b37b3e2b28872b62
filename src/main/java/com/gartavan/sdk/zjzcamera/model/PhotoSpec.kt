/*
 * Describes an ID-photo size as pixel dimensions at a print dpi, with an optional size in
 * millimetres, plus preset sizes and two factories. The presets carry both pixel and millimetre
 * values. custom leaves the millimetre fields null, while fromMM derives the pixels from
 * millimetres.
 */
package com.gartavan.sdk.zjzcamera.model

/**
 * 证件照规格定义
 *
 * @param name 规格名称（如"一寸"、"二寸"）
 * @param widthPx 宽度（像素）
 * @param heightPx 高度（像素）
 * @param dpi 打印300dpi
 * @param widthMM 宽度（毫米）
 * @param heightMM 高度（毫米）
 */
data class PhotoSpec(
    val name: String,
    val widthPx: Int,
    val heightPx: Int,
    val dpi: Int = 300,
    val widthMM: Int? = null,
    val heightMM: Int? = null
) {
    companion object {
        // 常用证件照规格
        @JvmField
        val ONE_INCH = PhotoSpec("一寸", 295, 413, widthMM = 25, heightMM = 35)
        @JvmField
        val SMALL_ONE_INCH = PhotoSpec("小一寸", 260, 378, widthMM = 22, heightMM = 32)
        @JvmField
        val LARGE_ONE_INCH = PhotoSpec("大一寸", 390, 567, widthMM = 33, heightMM = 48)
        @JvmField
        val TWO_INCH = PhotoSpec("二寸", 413, 626, widthMM = 35, heightMM = 53)
        @JvmField
        val SMALL_TWO_INCH = PhotoSpec("小二寸", 413, 531, widthMM = 35, heightMM = 45)
        @JvmField
        val LARGE_TWO_INCH = PhotoSpec("大二寸", 413, 579, widthMM = 35, heightMM = 49)
        @JvmField
        val PASSPORT = PhotoSpec("护照", 390, 567, widthMM = 33, heightMM = 48)
        /**
         * It has the same dimensions as SMALL_ONE_INCH, but the different name keeps the two
         * unequal under data-class equality.
         */
        @JvmField
        val DRIVER_LICENSE = PhotoSpec("驾驶证", 260, 378, widthMM = 22, heightMM = 32)
        @JvmField
        val SOCIAL_SECURITY = PhotoSpec("社保卡", 358, 441, dpi = 350, widthMM = 26, heightMM = 32)

        /**
         * 自定义规格（像素）
         */
        @JvmStatic
        fun custom(name: String, widthPx: Int, heightPx: Int, dpi: Int = 300): PhotoSpec {
            return PhotoSpec(name, widthPx, heightPx, dpi)
        }

        /**
         * 从毫米规格创建
         */
        @JvmStatic
        fun fromMM(name: String, widthMM: Int, heightMM: Int, dpi: Int = 300): PhotoSpec {
            // Pixels are mm × dpi / 25.4, since an inch is 25.4 mm, and toInt truncates the
            // result. For example, 25 mm at 300 dpi gives 7500 / 25.4 ≈ 295.3, so 295, which
            // matches ONE_INCH.
            val widthPx = (widthMM * dpi / 25.4).toInt()
            val heightPx = (heightMM * dpi / 25.4).toInt()
            return PhotoSpec(name, widthPx, heightPx, dpi, widthMM, heightMM)
        }
    }
}
