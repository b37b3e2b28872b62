/*
 * Turns a photo into a cropped ID photo: it shrinks the image to at most 2000px on the longest
 * edge, gets an alpha mask from the MODNet model, finds the face with MTCNN and hands the result
 * to PhotoAdjuster for cropping and resizing. The constructor copies the four ONNX models out of
 * the assets and loads them once, and every later call reuses those sessions until close() frees
 * them. Each detection path tries half resolution first and then full resolution, and scales the
 * coordinates back into the resized image. full() also returns its RGBA matting, which lets
 * adjustExisting() crop again later without running matting a second time.
 */
package com.mivania.idphoto.sdk.internal

import ai.onnxruntime.OrtEnvironment
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import java.io.File

/**
 * End-to-end on-device pipeline:
 *  1) resize to <= 2000px longest edge
 *  2) hivision_modnet (ONNX) matting -> alpha mask
 *  3) MTCNN face detection (half resolution first, full resolution as fallback)
 *  4) PhotoAdjuster: crop + resize
 */
internal class Pipeline(ctx: Context) {

    private val env = OrtEnvironment.getEnvironment()
    private val modnet: ModnetMatting
    private val mtcnn: Mtcnn
    private val appCtx: Context = ctx.applicationContext

    /**
     * Runs file I/O and model loading on the calling thread. MODNet is given a file path, while
     * the three MTCNN stages are read fully into memory as byte arrays.
     */
    init {
        val modnetPath = extractAsset(appCtx, "hivision_modnet.onnx")
        val pnetPath = extractAsset(appCtx, "pnet.onnx")
        val rnetPath = extractAsset(appCtx, "rnet.onnx")
        val onetPath = extractAsset(appCtx, "onet.onnx")
        modnet = ModnetMatting(env, modnetPath)
        mtcnn = Mtcnn(env, File(pnetPath).readBytes(), File(rnetPath).readBytes(), File(onetPath).readBytes())
        Log.i(TAG, "Pipeline initialized (modnet + mtcnn)")
    }

    /** RGBA mask with alpha from MODNet. */
    fun matting(input: Bitmap): Bitmap {
        val rgb = ensureRgb(ImageUtils.resizeMaxEdge(input, 2000))
        val alpha = modnet.infer(rgb)
        return ImageUtils.composeAlpha(rgb, alpha)
    }

    /**
     * Detects the highest-scoring face on a copy resized to at most 2000px.
     * Returns that resized bitmap together with the face in its coordinates.
     */
    fun detectFace(input: Bitmap): Pair<Bitmap, Mtcnn.Face?> {
        val resized = ImageUtils.resizeMaxEdge(input, 2000)
        val rgb = ensureRgb(resized)
        // Integer halving drops odd pixels. For example, a width of 1999 becomes 999, so
        // half-resolution boxes scaled by 2 can be off by up to one pixel.
        val smallW = rgb.width / 2
        val smallH = rgb.height / 2
        val smallRgb = Bitmap.createScaledBitmap(rgb, smallW, smallH, true)
        var faces = mtcnn.detect(smallRgb, thresholds = floatArrayOf(0.8f, 0.8f, 0.8f))
        var scale = 2f
        // Zero faces or several faces both trigger a full-resolution rerun. A scale of 1 then
        // means the coordinates are already in the space of the resized image.
        if (faces.size != 1) {
            // Fallback to full-resolution detection
            faces = mtcnn.detect(rgb, thresholds = floatArrayOf(0.8f, 0.8f, 0.8f))
            scale = 1f
        }
        val best = faces.maxByOrNull { it.score }
        // Returns the resized bitmap, not the ARGB copy, so its config can differ from the one the
        // detector saw.
        if (best == null) return resized to null
        return resized to scaleFace(best, scale)
    }

    /** Detect *all* faces in one pass. */
    fun detectAllFaces(input: Bitmap): Pair<Bitmap, List<Mtcnn.Face>> {
        // Nothing is resized here, so the face coordinates refer to the input's own size, and the
        // returned bitmap is the ARGB version of the input.
        val rgb = ensureRgb(input)
        val smallW = rgb.width / 2
        val smallH = rgb.height / 2
        val smallRgb = Bitmap.createScaledBitmap(rgb, smallW, smallH, true)
        var faces = mtcnn.detect(smallRgb, thresholds = floatArrayOf(0.8f, 0.8f, 0.8f))
        var scale = 2f
        // Unlike the other paths, this one falls back only when nothing is found, because several
        // faces are a valid result here.
        if (faces.isEmpty()) {
            faces = mtcnn.detect(rgb, thresholds = floatArrayOf(0.8f, 0.8f, 0.8f))
            scale = 1f
        }
        val list = faces.map { scaleFace(it, scale) }
        return rgb to list
    }

    /**
     * Multiplies the box corners and every landmark coordinate by s and keeps the score. When s is
     * 1, the same instance is returned.
     */
    private fun scaleFace(f: Mtcnn.Face, s: Float): Mtcnn.Face {
        if (s == 1f) return f
        return Mtcnn.Face(
            f.x1 * s, f.y1 * s, f.x2 * s, f.y2 * s, f.score,
            f.landmarks?.let { arr -> FloatArray(arr.size) { arr[it] * s } }
        )
    }

    /**
     * Adjust an already-built RGBA matting bitmap, so the background can be
     * swapped without re-running matting.
     */
    fun adjustExisting(
        mattingRgba: Bitmap,
        height: Int,
        width: Int,
        headMeasureRatio: Float,
        headHeightRatio: Float,
        topDistanceMax: Float,
        topDistanceMin: Float,
    ): Adjusted? {
        // Detection runs on a copy flattened onto white, while cropping uses the alpha-bearing
        // bitmap, so the background can still be replaced.
        val rgb = ImageUtils.resizeMaxEdge(mattingRgba, 2000)
        val stripped = stripAlpha(rgb)
        val smallW = stripped.width / 2
        val smallH = stripped.height / 2
        var smallRgb = Bitmap.createScaledBitmap(stripped, smallW, smallH, true)
        var faces = mtcnn.detect(smallRgb, thresholds = floatArrayOf(0.8f, 0.8f, 0.8f))
        var scale = 2f
        if (faces.size != 1) {
            faces = mtcnn.detect(stripped, thresholds = floatArrayOf(0.8f, 0.8f, 0.8f))
            scale = 1f
        }
        // Returns null when neither pass finds a face, and PhotoAdjuster is then never called.
        val best = faces.maxByOrNull { it.score } ?: return null
        // Coordinates are scaled and then truncated. For example, x1 = 100.6 at scale 2 gives
        // 201.2, which becomes 201.
        val face = PhotoAdjuster.FaceRect(
            (best.x1 * scale).toInt(),
            (best.y1 * scale).toInt(),
            (best.w * scale).toInt(),
            (best.h * scale).toInt(),
        )
        val adjusted = PhotoAdjuster.adjust(
            mattingRgba = rgb,
            face = face,
            height = height, width = width,
            headMeasureRatio = headMeasureRatio,
            headHeightRatio = headHeightRatio,
            topDistanceMax = topDistanceMax, topDistanceMin = topDistanceMin,
        )
        // The matting field is left null here because the caller already holds the matting.
        return Adjusted(adjusted.standard, adjusted.hd, face)
    }

    /**
     * One-shot full pipeline: matting + face detect + crop/resize/composite.
     */
    fun full(
        input: Bitmap,
        height: Int,
        width: Int,
        headMeasureRatio: Float,
        headHeightRatio: Float,
        topDistanceMax: Float,
        topDistanceMin: Float,
        whitening: Int = 0,
        brightness: Float = 0f,
        contrast: Float = 0f,
        sharpen: Float = 0f,
        saturation: Float = 0f,
    ): Adjusted? {
        // Resizing and the ARGB conversion happen before matting, so the mask and all later
        // coordinates share the same size.
        val rgb = ensureRgb(ImageUtils.resizeMaxEdge(input, 2000))
        val alpha = modnet.infer(rgb)
        var matting = ImageUtils.composeAlpha(rgb, alpha)

        // Optional beauty pass on the matting, before cropping.
        if (!Beauty.isNoop(whitening, brightness, contrast, sharpen, saturation)) {
            val t = System.currentTimeMillis()
            matting = Beauty.apply(appCtx, matting, whitening, brightness, contrast, sharpen, saturation)
            val dt = System.currentTimeMillis() - t
            Log.i(TAG, "beauty took=${dt}ms whitening=$whitening brightness=$brightness contrast=$contrast sharpen=$sharpen saturation=$saturation")
        }

        // Fast path: detect at half resolution first; fall back to full
        val smallW = rgb.width / 2
        // Halving uses the pre-beauty rgb, which has the same size as the matting, so face
        // coordinates line up with the cropped image.
        val smallH = rgb.height / 2
        val smallRgb = Bitmap.createScaledBitmap(rgb, smallW, smallH, true)
        var faces = mtcnn.detect(smallRgb, thresholds = floatArrayOf(0.8f, 0.8f, 0.8f))
        var scale = 2f
        if (faces.size != 1) {
            faces = mtcnn.detect(rgb, thresholds = floatArrayOf(0.8f, 0.8f, 0.8f))
            scale = 1f
        }
        // As with adjustExisting, no detected face ends the whole pipeline with null after matting
        // has already run.
        val best = faces.maxByOrNull { it.score } ?: return null
        val face = PhotoAdjuster.FaceRect(
            (best.x1 * scale).toInt(),
            (best.y1 * scale).toInt(),
            (best.w * scale).toInt(),
            (best.h * scale).toInt(),
        )
        val adjusted = PhotoAdjuster.adjust(
            mattingRgba = matting,
            face = face,
            height = height, width = width,
            headMeasureRatio = headMeasureRatio,
            headHeightRatio = headHeightRatio,
            topDistanceMax = topDistanceMax, topDistanceMin = topDistanceMin,
        )
        // Surface the RGBA matting so backgrounds can be swapped
        // without re-running matting + beauty.
        return Adjusted(adjusted.standard, adjusted.hd, face, matting)
    }

    /**
     * Releases both model sessions. The Pipeline must not be used after this call.
     */
    fun close() {
        modnet.close()
        mtcnn.close()
    }

    /**
     * The copy made for non-ARGB_8888 input is immutable, because the mutable flag is false.
     */
    private fun ensureRgb(bmp: Bitmap): Bitmap =
        if (bmp.config == Bitmap.Config.ARGB_8888) bmp else bmp.copy(Bitmap.Config.ARGB_8888, false)

    /**
     * Drawing onto white turns transparent background pixels white, so the detector sees an opaque
     * image instead of undefined colour under zero alpha.
     */
    private fun stripAlpha(rgba: Bitmap): Bitmap {
        val out = Bitmap.createBitmap(rgba.width, rgba.height, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(out)
        canvas.drawColor(android.graphics.Color.WHITE)
        canvas.drawBitmap(rgba, 0f, 0f, null)
        return out
    }

    /**
     * standard and hd come from PhotoAdjuster, and face is the rectangle in the coordinates of the
     * resized image.
     */
    data class Adjusted(
        val standard: Bitmap,
        val hd: Bitmap,
        val face: PhotoAdjuster.FaceRect,
        /** RGBA matting bitmap (after the beauty pass), if available. */
        val matting: Bitmap? = null,
    )

    companion object {
        private const val TAG = "IDPhotoSDK"

        /**
         * Copies an asset into filesDir/idphoto-models and returns its absolute path, reusing the
         * earlier copy when it still looks complete. The copy is written beside it and renamed
         * into place, so an interrupted copy never leaves a truncated model under the name.
         */
        fun extractAsset(ctx: Context, name: String): String {
            val outDir = File(ctx.filesDir, "idphoto-models").apply { mkdirs() }
            val outFile = File(outDir, name)
            // openFd fails for compressed assets. The size then falls back to -1, and only the
            // file's existence is checked, which the rename below makes mean a complete copy.
            val expectedSize = runCatching { ctx.assets.openFd(name).use { it.length } }.getOrDefault(-1L)
            // A size mismatch, such as a truncated earlier copy, causes the asset to be rewritten
            // in full.
            if (!outFile.exists() || (expectedSize > 0 && outFile.length() != expectedSize)) {
                val partFile = File(outDir, "$name.part")
                ctx.assets.open(name).use { input ->
                    partFile.outputStream().use { output -> input.copyTo(output, 64 * 1024) }
                }
                partFile.renameTo(outFile)
                Log.i(TAG, "extracted $name -> ${outFile.length()} bytes")
            }
            return outFile.absolutePath
        }
    }
}
