/*
 * Applies face beautification to a still Bitmap. process takes a lock and returns the input
 * unchanged when the parameters are a no-op. Otherwise it builds a GPUPixel chain from the source
 * image, through whichever smoothing, reshape and colour filters the parameters enable, into a raw
 * RGBA sink that becomes a new ARGB_8888 Bitmap. An optional head-shrink step then runs on that
 * output, using landmarks and a head mask taken from the original, and an original with alpha has
 * its alpha copied back onto the result. The beauty and reshape filters, the detector and the
 * segmenter are created lazily, reused across calls and freed only by release.
 */
package com.gartavan.sdk.zjzcamera.beauty

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.pixpark.gpupixel.FaceDetector
import com.pixpark.gpupixel.GPUPixelFilter
import com.pixpark.gpupixel.GPUPixelSinkRawData
import com.pixpark.gpupixel.GPUPixelSourceImage
import java.nio.ByteBuffer

/**
 * GPUPixel 批处理美颜引擎：
 *   GPUPixelSourceImage.CreateFromBitmap(bitmap)
 *     -> GPUPixelFilter("BeautyFaceFilter").skin_smoothing/whiteness
 *     -> GPUPixelFilter("FaceReshapeFilter").thin_face/big_eye/...
 *     -> Exposure / Contrast / Saturation
 *     -> GPUPixelSinkRawData -> Bitmap{ARGB_8888}
 */
class BeautyProcessor(
    private val applicationContext: Context,
) {

    /**
     * Created by the ensure methods and reused across process calls; release destroys them and
     * sets them back to null, so the next call recreates them.
     */
    @Volatile private var cachedBeauty: GPUPixelFilter? = null
    @Volatile private var cachedReshape: GPUPixelFilter? = null
    @Volatile private var cachedDetector: FaceDetector? = null
    @Volatile private var cachedSegmenter: PersonSegmenter? = null
    /**
     * Serialises process calls so the shared cached filters are never configured and chained by
     * two runs at once.
     */
    private val processLock = Any()

    fun process(source: Bitmap, params: BeautyParams): Bitmap {
        synchronized(processLock) {
            // The same instance is returned here, so no new Bitmap is allocated.
            if (params.isNoOp) return source
            var result = runGpuPipeline(source, params)
            // 小头失败时只记录日志，保留 GPU 管线的结果。
            if (params.smallHead > 0f) {
                // Landmarks and mask come from the untouched source, but drawing happens on the
                // GPU result; any exception leaves result as the GPU output.
                runCatching { applySmallHead(source, result, params) }
                    .onSuccess { result = it }
                    .onFailure { Log.w("ZJZBeauty", "smallHead failed: ${it.message}", it) }
            }
            // 恢复原图 alpha 通道，保留抠图/PNG 透明背景。
            if (result !== source && source.hasAlpha()) {
                // Skipped when result is the source itself, since its alpha is already the
                // original's.
                result = restoreAlpha(result, source)
            }
            return result
        }
    }

    /**
     * 将 processed 的 alpha 位元替换为 alphaSource 的 alpha 位元，rgb 不变。
     * source 非严格尺寸相同时不好处理，直接 return processed。
     */
    private fun restoreAlpha(processed: Bitmap, alphaSource: Bitmap): Bitmap {
        val w = processed.width
        val h = processed.height
        // A size mismatch leaves the processed alpha in place rather than pairing pixels from
        // different positions.
        if (alphaSource.width != w || alphaSource.height != h) return processed
        val pixelsP = IntArray(w * h)
        val pixelsS = IntArray(w * h)
        processed.getPixels(pixelsP, 0, w, 0, 0, w, h)
        alphaSource.getPixels(pixelsS, 0, w, 0, 0, w, h)
        for (i in pixelsP.indices) {
            // Example: source pixel 0x80FF0000 gives a = 0x80, and processed 0xFF123456 becomes
            // 0x80123456; only the top byte changes.
            val a = (pixelsS[i] ushr 24) and 0xFF
            pixelsP[i] = (pixelsP[i] and 0x00FFFFFF) or (a shl 24)
        }
        // A fresh bitmap is built, so processed itself is left unmodified.
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixelsP, 0, w, 0, 0, w, h)
        }
    }

    // ---------- GPUPixel JNI 管线 ----------

    private fun runGpuPipeline(source: Bitmap, params: BeautyParams): Bitmap {
        // Created before try so the finally block always removes sinks and destroys them, on the
        // no-filter return and on exceptions too.
        val sourceImage = GPUPixelSourceImage.CreateFromBitmap(source)
        val sinkRaw = GPUPixelSinkRawData.Create()
        // 记录参与本轮管线的 filter，便于在 finally 里统一清理 + 释放
        val pipelineFilters = ArrayList<GPUPixelFilter>()
        val transientFilters = ArrayList<GPUPixelFilter>() // 使用完需 Destroy 的临时 filter

        return try {
            // The cached beauty filter is reconfigured on every call; for example smooth 0.5 and
            // whiten 1.0 become 0.3 and 0.5.
            if (params.smooth > 0f || params.whiten > 0f) {
                val beauty = ensureBeautyFilter()
                beauty.SetProperty("skin_smoothing", params.smooth * 0.6f)
                beauty.SetProperty("whiteness", params.whiten * 0.5f)
                pipelineFilters.add(beauty)
            }

            val needReshape = params.thinFace > 0f ||
                params.bigEye > 0f ||
                params.noseShrink != 0f ||
                params.chinShorten != 0f ||
                params.templeNarrow != 0f ||
                params.cheekboneNarrow > 0f ||
                params.foreheadShorten > 0f
            if (needReshape) {
                // When detection fails or finds nothing, reshaping is skipped with a warning while
                // the remaining filters still run.
                val landmarks = detectLandmarks(source)
                if (landmarks != null && landmarks.isNotEmpty()) {
                    Log.d("ZJZBeauty", "landmarks ok: ${landmarks.size} floats, " +
                            "params=$params")
                    val reshape = ensureReshapeFilter()
                    // thin_face / big_eye / cheekbone_narrow / forehead_shorten 只取正向；
                    // nose_shrink / chin_shorten / temple_narrow 为双向，公式：
                    //   正向 (v>=0): internal = v * posMul
                    //   反向 (v<0 ): internal = v * negMul
                    reshape.SetProperty("thin_face",          params.thinFace.coerceAtLeast(0f) * 0.08f)
                    // Negative one-way values clamp to 0; thinFace 1.0 becomes 0.08 and bigEye 1.0
                    // becomes 0.24.
                    reshape.SetProperty("big_eye",            params.bigEye.coerceAtLeast(0f) * 0.24f)
                    // Example: noseShrink -0.4 gives -0.4 × 0.25 = -0.1 and 0.4 gives 0.06;
                    // chinShorten 0.4 likewise gives 0.06, which the sign flip turns into -0.06.
                    reshape.SetProperty("nose_shrink",        bidirCap(params.noseShrink,   posMul = 0.15f, negMul = 0.25f))
                    // 下巴：换算结果取负号
                    reshape.SetProperty("chin_shorten",
                        -1f * bidirCap(params.chinShorten,   posMul = 0.15f, negMul = 0.25f))
                    // templeNarrow 1.0 gives 0.045 and -1.0 gives -0.067.
                    reshape.SetProperty("temple_narrow",      bidirCap(params.templeNarrow, posMul = 0.045f, negMul = 0.067f))
                    reshape.SetProperty("cheekbone_narrow",   params.cheekboneNarrow.coerceAtLeast(0f) * 0.06f)
                    reshape.SetProperty("forehead_shorten",   params.foreheadShorten.coerceAtLeast(0f) * 1.0f)
                    // Landmarks are set on each call because this reshape filter is cached and
                    // shared across images.
                    reshape.SetProperty("face_landmark",      landmarks)
                    pipelineFilters.add(reshape)
                } else {
                    Log.w("ZJZBeauty", "FaceDetector returned no landmarks " +
                            "(size=${landmarks?.size ?: -1})")
                }
            }

            // Exposure, contrast and saturation filters are created per call and listed in
            // transientFilters so finally destroys them; exposure 0.2 becomes 1.0.
            if (params.exposure != 0f) {
                val f = GPUPixelFilter.Create("ExposureFilter")
                f.SetProperty("exposure", params.exposure * 5f)
                pipelineFilters.add(f)
                transientFilters.add(f)
            }
            if (params.contrast != 1f) {
                val f = GPUPixelFilter.Create("ContrastFilter")
                // The offset from 1 is clamped to ±1 and scaled by 0.3, so contrast 1.5 gives 1.15
                // and 3.0 gives 1.3; saturation uses the same mapping.
                f.SetProperty("contrast", 1f + (params.contrast - 1f).coerceIn(-1f, 1f) * 0.3f)
                pipelineFilters.add(f)
                transientFilters.add(f)
            }
            if (params.saturation != 1f) {
                val f = GPUPixelFilter.Create("SaturationFilter")
                f.SetProperty("saturation", 1f + (params.saturation - 1f).coerceIn(-1f, 1f) * 0.3f)
                pipelineFilters.add(f)
                transientFilters.add(f)
            }

            // Chain: each filter AddSink(next)
            if (pipelineFilters.isNotEmpty()) {
                // current walks the list from the source image, so the filters feed each other in
                // the order added: beauty, reshape, exposure, contrast, saturation. The when is
                // needed because AddSink is called on two distinct types.
                var current: Any = sourceImage
                for (f in pipelineFilters) {
                    when (current) {
                        is GPUPixelSourceImage -> current.AddSink(f)
                        is GPUPixelFilter -> current.AddSink(f)
                    }
                    current = f
                }
                // The list is non-empty here, so current is always the last filter, and it feeds
                // the raw sink.
                when (current) {
                    is GPUPixelSourceImage -> current.AddSink(sinkRaw)
                    is GPUPixelFilter -> current.AddSink(sinkRaw)
                }
                // The sink is read right after Render, so its size and buffer come from this pass.
                sourceImage.Render()
                val w = sinkRaw.GetWidth()
                val h = sinkRaw.GetHeight()
                // A zero size means nothing reached the sink; process does not catch this
                // exception, so it reaches the caller.
                check(w > 0 && h > 0) { "SinkRawData has zero size: ${w}x$h" }
                val bytes = sinkRaw.GetRgbaBuffer()
                    ?: error("GPUPixel SinkRawData returned null buffer")
                // The RGBA bytes are copied straight into an ARGB_8888 bitmap, whose buffer is
                // laid out in RGBA byte order.
                Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
                    copyPixelsFromBuffer(ByteBuffer.wrap(bytes))
                }
            } else {
                // 无 filter -> 不跑 GPUPixel
                return source
            }
        } finally {
            // 各 filter 断开 sink 连接，临时 filter 及源图、接收端一并销毁
            for (f in pipelineFilters) {
                // Every filter, cached ones included, loses its sinks so the next call can chain
                // it afresh; the cached beauty and reshape filters are not destroyed.
                runCatching { f.RemoveAllSinks() }
            }
            runCatching { sourceImage.RemoveAllSinks() }
            for (f in transientFilters) {
                runCatching { f.Destroy() }
            }
            // Each cleanup is wrapped separately, so one failing step does not skip the rest.
            runCatching { sourceImage.Destroy() }
            runCatching { sinkRaw.Destroy() }
        }
    }

    /**
     * 小头：
     *   1) FaceDetector 拿源图 landmarks
     *   2) 取三个 landmark 坐标的平均作为缩放中心
     *   3) PersonSegmenter 提取源图头部 mask
     *   4) SmallHeadEffect 在 GPUPixel 输出上做缩小 + 可选背景色填充
     */
    private fun applySmallHead(originalSource: Bitmap, gpuResult: Bitmap, params: BeautyParams): Bitmap {
        // 用源图 landmarks，坐标与 gpuResult 对齐。
        val landmarks = detectLandmarks(originalSource)
        // Returning gpuResult here counts as success in process, so nothing is logged there.
        if (landmarks == null || landmarks.isEmpty()) {
            Log.w("ZJZBeauty", "smallHead skipped: no face landmarks")
            return gpuResult
        }
        // 缩放中心：取数组下标 148/154/32 的 x 与 149/155/33 的 y 的平均。
        // landmarks 是归一化坐标，乘图像尺寸映射到 bitmap 像素。
        val w = gpuResult.width
        val h = gpuResult.height
        // Landmarks alternate x and y, so even indices are x and the next odd ones y. Three
        // normalised points are averaged and scaled to pixels; x values 0.4, 0.5 and 0.6 with w
        // 1000 give 500.
        val centerX = (landmarks[148] + landmarks[154] + landmarks[32]) / 3f * w
        val centerY = (landmarks[149] + landmarks[155] + landmarks[33]) / 3f * h

        val segmenter = ensureSegmenter()
        // When the mask size differs from gpuResult, it is rescaled with filtering and the
        // unscaled mask is recycled.
        val mask = segmenter.segmentHeadMask(originalSource)
        // mask 尺寸和 gpuResult 不一致时线性缩放
        val maskScaled = if (mask.width == w && mask.height == h) mask
                         else Bitmap.createScaledBitmap(mask, w, h, true).also { mask.recycle() }

        // UI 0..1 → 缩小因子 1..0.7
        val shrinkFactor = 1f - params.smallHead * 0.3f

        // shrinkFactor is 1 - smallHead × 0.3, so smallHead 0.5 gives 0.85 and 1.0 gives 0.7.
        Log.d("ZJZBeauty", "smallHead center=($centerX,$centerY) shrink=$shrinkFactor")
        // A fill colour of 0 counts as unset and is passed on as null.
        val fillColor = params.smallHeadFillColor.takeIf { it != 0 }
        return SmallHeadEffect.apply(
            gpuResult,
            maskScaled,
            centerX,
            centerY,
            shrinkFactor,
            fillColor,
        )
    }

    /**
     * 对 bitmap 做人脸关键点检测。
     * 返回归一化坐标（x、y 交替排列），检测异常时返回 null。
     */
    private fun detectLandmarks(bitmap: Bitmap): FloatArray? = runCatching {
        // Pixels are copied as raw bytes, and detect receives the buffer, the dimensions and a row
        // stride of width × 4.
        val detector = ensureDetector()
        val bytes = ByteArray(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(bytes))
        detector.detect(bytes, bitmap.width, bitmap.height, bitmap.width * 4, 1, 0)
    }.onFailure {
        // Any failure, including detector creation, is logged and turned into null, which both
        // callers treat like no face found.
        Log.w("ZJZBeauty", "FaceDetector failed: ${it.message}")
    }.getOrNull()

    // 缓存复用的 filter / 检测器 / 分割器，双重检查加锁创建。
    private fun ensureBeautyFilter(): GPUPixelFilter = cachedBeauty ?: synchronized(this) {
        // The volatile field is read without locking, and the method synchronizes on this only
        // while it is still null, so each cached object is created at most once; the three methods
        // below follow the same pattern.
        cachedBeauty ?: GPUPixelFilter.Create("BeautyFaceFilter").also { cachedBeauty = it }
    }

    private fun ensureReshapeFilter(): GPUPixelFilter = cachedReshape ?: synchronized(this) {
        cachedReshape ?: GPUPixelFilter.Create("FaceReshapeFilter").also { cachedReshape = it }
    }

    private fun ensureDetector(): FaceDetector = cachedDetector ?: synchronized(this) {
        cachedDetector ?: FaceDetector.Create().also { cachedDetector = it }
    }

    private fun ensureSegmenter(): PersonSegmenter = cachedSegmenter ?: synchronized(this) {
        cachedSegmenter ?: PersonSegmenter(applicationContext).also { cachedSegmenter = it }
    }

    /** 双向滑条统一解释器：正数走 posMul、负数走 negMul。bidirCap(0, …) = 0 */
    private fun bidirCap(value: Float, posMul: Float, negMul: Float): Float =
        if (value >= 0f) value * posMul else value * negMul

    /** 释放缓存的 JNI 资源。 */
    fun release() {
        // Takes processLock first, as process does, so nothing is destroyed mid-pipeline; then
        // this, the same monitor the ensure methods use for creation.
        synchronized(processLock) { synchronized(this) {
            // Each destroy is wrapped so one failure neither stops the others nor skips clearing
            // the fields.
            cachedBeauty?.runCatching { Destroy() }
            cachedReshape?.runCatching { Destroy() }
            cachedDetector?.runCatching { destroy() }
            cachedSegmenter?.runCatching { release() }
            // Nulling the fields makes a later process call create fresh instances instead of
            // using destroyed ones.
            cachedBeauty = null
            cachedReshape = null
            cachedDetector = null
            cachedSegmenter = null
        } }
    }
}
