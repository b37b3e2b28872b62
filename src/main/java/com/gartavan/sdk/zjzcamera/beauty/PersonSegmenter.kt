/*
 * Wraps a MediaPipe ImageSegmenter, built once when the object is constructed, and turns an input
 * bitmap into an opaque black-and-white foreground mask. segmentHeadMask runs the model and reads
 * its per-pixel category bytes. release closes the segmenter, so segmentHeadMask should not be
 * called after it.
 */
package com.gartavan.sdk.zjzcamera.beauty

import android.content.Context
import android.graphics.Bitmap
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.framework.image.ByteBufferExtractor
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenter

/**
 * 精简版人像分割接口，仅暴露"取头部/人像蒙版"所需能力。
 * 蒙版约定：白 = 前景（人像/头部），黑 = 背景。
 */
class PersonSegmenter(context: Context) {

    /**
     * Loads the named model asset in single-image mode and requests only the category mask, one
     * category index per pixel, with no confidence maps.
     */
    private val segmenter: ImageSegmenter = run {
        val base = BaseOptions.builder()
            .setModelAssetPath("selfie_multiclass.tflite")
            .build()
        val opts = ImageSegmenter.ImageSegmenterOptions.builder()
            .setBaseOptions(base)
            .setRunningMode(RunningMode.IMAGE)
            .setOutputCategoryMask(true)
            .setOutputConfidenceMasks(false)
            .build()
        ImageSegmenter.createFromOptions(context.applicationContext, opts)
    }

    /**
     * 把输入 bitmap 跑一遍分割，返回前景（人像/头部）蒙版 Bitmap
     * （白=前景/黑=背景，ARGB_8888，尺寸与 category mask 相同）。
     * category 为 1、3、5 的像素视为前景。
     */
    fun segmentHeadMask(bitmap: Bitmap): Bitmap {
        val mpImage: MPImage = BitmapImageBuilder(bitmap).build()
        val result = segmenter.segment(mpImage)
        val categoryMask: MPImage = result.categoryMask().get()
        val byteBuffer = ByteBufferExtractor.extract(categoryMask)
        val w = categoryMask.width
        val h = categoryMask.height
        // Copies the remaining mask bytes; the loop below reads one byte per pixel, so it expects
        // at least w*h of them.
        val cat = ByteArray(byteBuffer.remaining())
        byteBuffer.get(cat)

        val argb = IntArray(w * h)
        for (i in argb.indices) {
            // The byte is masked with 0xFF so it is read as unsigned. Foreground pixels become
            // opaque white 0xFFFFFFFF and all others opaque black 0xFF000000.
            val v = cat[i].toInt() and 0xFF
            val isFg = (v == 1 || v == 3 || v == 5)
            val g = if (isFg) 255 else 0
            argb[i] = (0xFF shl 24) or (g shl 16) or (g shl 8) or g
        }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(argb, 0, w, 0, 0, w, h)
        return out
    }

    fun release() {
        // Any exception thrown while closing is caught and dropped by runCatching.
        runCatching { segmenter.close() }
    }
}
