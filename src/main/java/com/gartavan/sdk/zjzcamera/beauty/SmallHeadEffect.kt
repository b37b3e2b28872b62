/*
 * Shrinks the head in a portrait with an inverse radial warp about a given centre. The warp is
 * confined to a slightly eroded, softly blurred copy of the head mask, and the pixels the smaller
 * head no longer covers are then filled. apply reads both bitmaps into row-major int arrays,
 * builds a hard core and its blurred alpha, and writes every output pixel from the warp. Core
 * pixels that end up uncovered are recorded in a vacated map. That map is filled either with a
 * caller-supplied colour or by fillVacatedEdgeAware, which spreads surrounding colours inward in
 * order of distance.
 */
package com.gartavan.sdk.zjzcamera.beauty

import android.graphics.Bitmap
import android.util.Log

/**
 * 小头特效：把原图中 head 区域 "挤小"（中心像素缩放），腾出的位置重新填充。
 *
 * 流程：
 *  1) head mask 白=头部
 *  2) morph erode 1px 得 inner core mask
 *  3) 高斯模糊 core mask 得柔和灰度蒙版
 *  4) 输出: 从中心点 (cx,cy) 用 **倒逆 warp** 采样：sample = center + (target - center) / shrinkFactor
 *  5) core 内核白硬边 = 用 src 采样；core 边缘用灰度软混合
 *  6) core 外彻底 = 原图（头发周围不变）
 *  7) vacated core 区：有 fillColorHint 时实色填充，否则按边缘感知方式由周边已知像素填充
 */
object SmallHeadEffect {

    /**
     * Log tag for the fill-mode messages written by apply.
     */
    private const val TAG = "ZJZBeauty"

    fun apply(
        source: Bitmap,
        headMask: Bitmap,
        faceCenterX: Float,
        faceCenterY: Float,
        shrinkFactor: Float,
        fillColorHint: Int? = null
    ): Bitmap {
        // A factor below 0.5 throws. A factor of at least 0.999 returns the source bitmap itself,
        // unwarped, without allocating a new bitmap.
        require(shrinkFactor in 0.5f..1.0f) { "shrinkFactor must be 0.5..1, got $shrinkFactor" }
        if (shrinkFactor >= 0.999f) return source
        val w = source.width
        val h = source.height
        // From here on the mask and the source share one index space, so their sizes must be
        // identical; apply does not resize the mask.
        require(headMask.width == w && headMask.height == h) {
            "mask size ${headMask.width}x${headMask.height} != source ${w}x${h}"
        }

        val srcPixels = IntArray(w * h)
        val maskPixels = IntArray(w * h)
        source.getPixels(srcPixels, 0, w, 0, 0, w, h)
        headMask.getPixels(maskPixels, 0, w, 0, 0, w, h)

        // 1) core = erode(1)
        val coreBin = ByteArray(w * h)
        // Only the lowest byte (the blue channel) is read and compared against 128, so a white
        // mask pixel becomes 0xFF and a black one becomes 0.
        for (i in coreBin.indices) {
            val v = maskPixels[i] and 0xFF
            coreBin[i] = if (v > 128) 0xFF.toByte() else 0
        }
        // Erosion trims a one-pixel rim off the head. Blurring the result gives 255 deep inside
        // the core, with intermediate values only along its boundary and the pixel just outside
        // it.
        val coreMask = morphErode(coreBin, w, h, radius = 1)

        // 2) 把 core mask 柔化成 0..255 的灰度蒙版（gaussian blur 1D separable）
        val coreSoft = gaussianBlur1D(coreMask, w, h, radius = 1)

        // 3) 逐像素输出
        val outPixels = IntArray(w * h)
        // Set to 1 for core pixels whose warped sample falls outside the image or outside the
        // blurred core; these pixels are the fill targets.
        val vacated = ByteArray(w * h) // 标记被腾出来 (原本 core 但倒逆 sample 落到非头)
        for (y in 0 until h) {
            for (x in 0 until w) {
                val idx = y * w + x
                val isCore = (coreMask[idx].toInt() != 0)

                // Inverse warp: each output pixel reads from a point pushed away from the centre
                // by 1/shrinkFactor, so content contracts toward the centre. With centre (100,100)
                // and factor 0.8, output x=140 reads source x=150, while x=100 reads itself.
                val sx = faceCenterX + (x - faceCenterX) / shrinkFactor
                val sy = faceCenterY + (y - faceCenterY) / shrinkFactor
                val sxI = sx.toInt()
                val syI = sy.toInt()
                val inBounds = sxI in 0 until w && syI in 0 until h

                // This is the blurred-core alpha at the sample point, using coordinates truncated
                // to integers. It stays 0 for out-of-range samples, which sends them to the else
                // branch.
                val sampleAlpha = if (inBounds) (coreSoft[syI * w + sxI].toInt() and 0xFF) / 255f else 0f

                // Samples with alpha above 0.01 take the warped head colour. When the sample lands
                // on background, the pixel keeps its original colour unless it belongs to the
                // core, where the shrunken head has withdrawn.
                if (sampleAlpha > 0.01f && inBounds) {
                    val argbSample = srcPixels[syI * w + sxI]
                    // Inside the core, or at near-full alpha, the sample is used as is. Only
                    // pixels outside the core whose sample sits on the soft rim are mixed with
                    // their own original colour, with the sample weighted by its alpha.
                    val argb = if (sampleAlpha > 0.99f || isCore) {
                        // 采到 core 深处 → 用收缩色
                        argbSample
                    } else {
                        // 采到边缘 → 灰度软混合（边缘平滑）
                        val argbOriginal = srcPixels[idx]
                        blendArgb(argbSample, argbOriginal, sampleAlpha)
                    }
                    outPixels[idx] = argb
                } else {
                    if (isCore) {
                        vacated[idx] = 1 // 标记待填
                        // Transparent zero is only a placeholder; one of the fill paths below
                        // overwrites every vacated pixel.
                        outPixels[idx] = 0 // 先透明，后面再填充
                    } else {
                        outPixels[idx] = srcPixels[idx]
                    }
                }
            }
        }

        // 4) 填充 vacated 区
        if (fillColorHint != null) {
            // The hint is written exactly as given, including its alpha byte.
            for (i in vacated.indices) {
                if (vacated[i].toInt() == 1) outPixels[i] = fillColorHint
            }
            Log.d(TAG, "smallHead vacated fill = hint #${Integer.toHexString(fillColorHint)}")
        } else {
            // Known pixels for this fill are all non-vacated output pixels, which includes both
            // the warped head and the untouched background.
            fillVacatedEdgeAware(outPixels, srcPixels, vacated, coreMask, w, h)
            Log.d(TAG, "smallHead vacated fill = edge-aware ray-march")
        }

        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(outPixels, 0, w, 0, 0, w, h)
        return out
    }

    /**
     * Edge-aware 填充：在 vacated 区按到非 vacated 像素的 4 邻域步数距离从近到远填充，
     * 每个像素取 7×7 邻域内**已知**像素的加权平均（权重为距离的倒数）。
     */
    private fun fillVacatedEdgeAware(
        outPixels: IntArray,
        srcPixels: IntArray,
        vacatedMask: ByteArray,
        coreMask: ByteArray,
        w: Int,
        h: Int
    ) {
        val n = w * h
        // Distance 0 marks known pixels. Vacated pixels start at Int.MAX_VALUE, so any path found
        // to them is shorter.
        val dist = IntArray(n) { if (vacatedMask[it].toInt() == 0) 0 else Int.MAX_VALUE }
        val queue = ArrayDeque<Int>()
        // All known pixels seed the queue together, which makes this a multi-source breadth-first
        // search over 4-neighbours.
        for (i in 0 until n) if (vacatedMask[i].toInt() == 0) queue.addLast(i)

        // BFS 多源扩散
        while (queue.isNotEmpty()) {
            val idx = queue.removeFirst()
            val d = dist[idx]
            val x = idx % w; val y = idx / w
            // A neighbour is updated and enqueued only when the new step count is smaller. In
            // breadth-first order this sets each reachable vacated pixel to its 4-neighbour step
            // distance from the nearest known pixel.
            if (y > 0     && dist[idx - w] > d + 1) { dist[idx - w] = d + 1; queue.addLast(idx - w) }
            if (y < h - 1 && dist[idx + w] > d + 1) { dist[idx + w] = d + 1; queue.addLast(idx + w) }
            if (x > 0     && dist[idx - 1] > d + 1) { dist[idx - 1] = d + 1; queue.addLast(idx - 1) }
            if (x < w - 1 && dist[idx + 1] > d + 1) { dist[idx + 1] = d + 1; queue.addLast(idx + 1) }
        }

        // 按距离升序处理
        val vacatedIdx = (0 until n).filter { vacatedMask[it].toInt() == 1 }.toIntArray()
        // sortedBy is stable, so pixels at equal distance keep their row-major order.
        val fillOrder = vacatedIdx.sortedBy { dist[it] }.toIntArray()

        // 7×7 反距离权重预计算（中心权重为 0）
        val radius = 3
        val kernelDim = radius * 2 + 1
        // Each weight is 1 over the Euclidean offset, and the centre weight is 0. Offset (1,0)
        // gives 1, (1,1) about 0.707, and (3,3) about 0.236.
        val weights = FloatArray(kernelDim * kernelDim)
        for (ky in -radius..radius) {
            for (kx in -radius..radius) {
                val d = Math.sqrt((kx * kx + ky * ky).toDouble()).toFloat()
                weights[(ky + radius) * kernelDim + (kx + radius)] =
                    if (d < 0.5f) 0f else (1f / d)
            }
        }

        // knownMask grows as pixels are filled. Pixels deeper in the region therefore average in
        // colours that were filled nearer the boundary, carrying the surrounding colours inward
        // ring by ring.
        val knownMask = BooleanArray(n)
        for (i in 0 until n) if (vacatedMask[i].toInt() == 0) knownMask[i] = true

        for (idx in fillOrder) {
            val x = idx % w; val y = idx / w
            var rSum = 0f; var gSum = 0f; var bSum = 0f; var wSum = 0f
            // The window is clipped at image edges. kBase plus the xx offset map each image
            // position back to its kernel cell.
            val y0 = (y - radius).coerceAtLeast(0)
            val y1 = (y + radius).coerceAtMost(h - 1)
            val x0 = (x - radius).coerceAtLeast(0)
            val x1 = (x + radius).coerceAtMost(w - 1)
            for (yy in y0..y1) {
                val base = yy * w
                val kBase = (yy - y + radius) * kernelDim
                for (xx in x0..x1) {
                    val ni = base + xx
                    if (!knownMask[ni]) continue
                    val wt = weights[kBase + (xx - x + radius)]
                    // This skips the zero-weight centre cell.
                    if (wt <= 0f) continue
                    // Colours come from outPixels, so warped head pixels and earlier fills both
                    // count. Alpha is ignored, and the result is always opaque.
                    val argb = outPixels[ni]
                    rSum += ((argb ushr 16) and 0xFF) * wt
                    gSum += ((argb ushr 8) and 0xFF) * wt
                    bSum += (argb and 0xFF) * wt
                    wSum += wt
                }
            }
            // wSum is 0 only when no known pixel falls in the clipped 7×7 window.
            if (wSum > 0f) {
                val ar = (rSum / wSum).toInt().coerceIn(0, 255)
                val ag = (gSum / wSum).toInt().coerceIn(0, 255)
                val ab = (bSum / wSum).toInt().coerceIn(0, 255)
                outPixels[idx] = (0xFF shl 24) or (ar shl 16) or (ag shl 8) or ab
            } else {
                // 邻域内没有 known 像素 → 退化方案：用 src 像素本身
                outPixels[idx] = srcPixels[idx]
            }
            // Marking the pixel known after writing it makes it a source for the rest of the pass.
            knownMask[idx] = true
        }
    }

    // ------- morphology / blur -------

    private fun morphErode(mask: ByteArray, w: Int, h: Int, radius: Int): ByteArray {
        // A pixel stays set only if every pixel in its clipped (2·radius+1) square is nonzero.
        // Because the window is clipped, the image border itself never erodes the mask.
        val out = ByteArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                var ok = true
                val y0 = (y - radius).coerceAtLeast(0)
                val y1 = (y + radius).coerceAtMost(h - 1)
                val x0 = (x - radius).coerceAtLeast(0)
                val x1 = (x + radius).coerceAtMost(w - 1)
                loop@ for (yy in y0..y1) for (xx in x0..x1) {
                    if (mask[yy * w + xx].toInt() == 0) { ok = false; break@loop }
                }
                out[y * w + x] = if (ok) 0xFF.toByte() else 0
            }
        }
        return out
    }

    /**
     * Mirror of morphErode: a pixel is set if any pixel in its clipped square is nonzero.
     */
    private fun morphDilate(mask: ByteArray, w: Int, h: Int, radius: Int): ByteArray {
        val out = ByteArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                var hit = false
                val y0 = (y - radius).coerceAtLeast(0)
                val y1 = (y + radius).coerceAtMost(h - 1)
                val x0 = (x - radius).coerceAtLeast(0)
                val x1 = (x + radius).coerceAtMost(w - 1)
                loop@ for (yy in y0..y1) for (xx in x0..x1) {
                    if (mask[yy * w + xx].toInt() != 0) { hit = true; break@loop }
                }
                out[y * w + x] = if (hit) 0xFF.toByte() else 0
            }
        }
        return out
    }

    /** 简单可分离高斯模糊（1D 卷积两次）。sigma = radius/2。灰度蒙版输入 0 或 255，输出 0..255。 */
    private fun gaussianBlur1D(src: ByteArray, w: Int, h: Int, radius: Int): ByteArray {
        // 高斯权重表 sigma = radius / 2
        val sigma = radius / 2f
        val kernelSize = radius * 2 + 1
        val weights = FloatArray(kernelSize)
        var sum = 0f
        for (i in 0 until kernelSize) {
            val x = (i - radius).toFloat()
            // With radius 1, sigma is 0.5. The raw weights exp(-2)≈0.135, 1 and 0.135 normalise to
            // about 0.107, 0.787 and 0.107.
            weights[i] = kotlin.math.exp(-(x * x) / (2 * sigma * sigma))
            sum += weights[i]
        }
        for (i in 0 until kernelSize) weights[i] /= sum

        val tmp = FloatArray(w * h)
        for (y in 0 until h) {
            val yw = y * w
            for (x in 0 until w) {
                var acc = 0f
                for (k in -radius..radius) {
                    // Horizontal pass into float storage. Out-of-range columns clamp to the edge
                    // pixel, so the borders are not darkened.
                    val xx = (x + k).coerceIn(0, w - 1)
                    val sv = (src[yw + xx].toInt() and 0xFF)
                    acc += sv * weights[k + radius]
                }
                tmp[yw + x] = acc
            }
        }
        val out = ByteArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                var acc = 0f
                for (k in -radius..radius) {
                    val yy = (y + k).coerceIn(0, h - 1)
                    acc += tmp[yy * w + x] * weights[k + radius]
                }
                // Vertical pass over the float buffer. The sum is truncated to an integer and
                // stored as a byte, which callers read back with `and 0xFF`.
                out[y * w + x] = acc.toInt().coerceIn(0, 255).toByte()
            }
        }
        return out
    }

    /**
     * Builds the same normalised kernel as the table inside gaussianBlur1D.
     */
    private fun buildGaussianKernel(radius: Int): FloatArray {
        val size = radius * 2 + 1
        val sigma = radius / 2f
        val k = FloatArray(size)
        var sum = 0f
        for (i in 0 until size) {
            val x = (i - radius).toFloat()
            k[i] = kotlin.math.exp(-(x * x) / (2 * sigma * sigma))
            sum += k[i]
        }
        for (i in 0 until size) k[i] /= sum
        return k
    }

    // ------- bg color detection -------

    /**
     * 在背景色环带（mask 外 50..120 px）里统计 RGB 量化直方图，取众数作为填充色。
     */
    private fun detectBgColor(pixels: IntArray, mask: ByteArray, w: Int, h: Int): Int {
        // 4096 bins, one per 4-bit red, green and blue triple, indexed as r4*256 + g4*16 + b4.
        val cnt = IntArray(16 * 16 * 16) // 4 bits per channel
        // Only every fourth pixel in each direction is sampled. Foreground pixels are skipped, and
        // so are pixels whose probed distance lies outside 50..120.
        for (y in 0 until h step 4) {
            for (x in 0 until w step 4) {
                val idx = y * w + x
                if (mask[idx].toInt() != 0) continue // 跳过前景
                val d = nearestMaskDistance(mask, w, h, x, y, 120)
                // nearestMaskDistance returns 1, 5, 9, ..., 117 or 121, so the accepted band is
                // radii 53 through 117.
                if (d < 50 || d > 120) continue // 跳过太贴边/太远
                val c = pixels[idx]
                val r4 = (((c ushr 16) and 0xFF) ushr 4)
                val g4 = (((c ushr 8) and 0xFF) ushr 4)
                val b4 = ((c and 0xFF) ushr 4)
                cnt[r4 * 256 + g4 * 16 + b4]++
            }
        }
        var bestIdx = -1
        var bestV = 0
        for (i in 0 until cnt.size) {
            if (cnt[i] > bestV) { bestV = cnt[i]; bestIdx = i }
        }
        // If the winning bin holds fewer than five samples, the corner average is used instead.
        if (bestIdx < 0 || bestV < 5) {
            // 环带样本不足 → 退化方案：取四角均值
            return averageCorners(pixels, w, h)
        }
        val r4 = (bestIdx / 256) and 0xF
        val g4 = (bestIdx / 16) and 0xF
        val b4 = bestIdx and 0xF
        // Returns the opaque centre of the bin: a red of 199 falls in bin 12 and comes back as
        // 12*16+8 = 200.
        return (0xFF shl 24) or ((r4 * 16 + 8) shl 16) or ((g4 * 16 + 8) shl 8) or (b4 * 16 + 8)
    }

    /** 以步长 4 扩大方框半径 r，在 (x,y) 周围找到 mask!=0 点时返回 r，找不到返回 maxR + 1。 */
    private fun nearestMaskDistance(mask: ByteArray, w: Int, h: Int, x: Int, y: Int, maxR: Int): Int {
        // The radius grows 1, 5, 9 and so on up to maxR. The eight probes are clamped to the
        // image, so near a border they may repeat or sit closer than r.
        for (r in 1..maxR step 4) {
            val y0 = (y - r).coerceAtLeast(0)
            val y1 = (y + r).coerceAtMost(h - 1)
            val x0 = (x - r).coerceAtLeast(0)
            val x1 = (x + r).coerceAtMost(w - 1)
            // 只看四个边中点和四个角
            if (mask[y0 * w + x] != 0.toByte()) return r
            if (mask[y1 * w + x] != 0.toByte()) return r
            if (mask[y * w + x0] != 0.toByte()) return r
            if (mask[y * w + x1] != 0.toByte()) return r
            if (mask[y0 * w + x0] != 0.toByte()) return r
            if (mask[y0 * w + x1] != 0.toByte()) return r
            if (mask[y1 * w + x0] != 0.toByte()) return r
            if (mask[y1 * w + x1] != 0.toByte()) return r
        }
        // No probe hit at any radius.
        return maxR + 1
    }

    /**
     * Needs an image of at least 1x1. The four corners are averaged per channel with integer
     * division, and the result is opaque.
     */
    private fun averageCorners(pixels: IntArray, w: Int, h: Int): Int {
        val samples = intArrayOf(
            pixels[0],
            pixels[w - 1],
            pixels[(h - 1) * w],
            pixels[h * w - 1]
        )
        var r = 0; var g = 0; var b = 0
        for (c in samples) {
            r += (c ushr 16) and 0xFF
            g += (c ushr 8) and 0xFF
            b += c and 0xFF
        }
        r /= 4; g /= 4; b /= 4
        return (0xFF shl 24) or (r shl 16) or (g shl 8) or b
    }

    // ------- pixel arithmetic helpers -------

    private fun blendArgb(srcArgb: Int, dstArgb: Int, alpha: Float): Int {
        // Linear mix of every channel, alpha included. Alpha 1 gives srcArgb and alpha 0 gives
        // dstArgb; a 0.5 mix of reds 200 and 100 gives 150.
        val a = (((srcArgb ushr 24) and 0xFF) * alpha + ((dstArgb ushr 24) and 0xFF) * (1 - alpha)).toInt().coerceIn(0, 255)
        val r = (((srcArgb ushr 16) and 0xFF) * alpha + ((dstArgb ushr 16) and 0xFF) * (1 - alpha)).toInt().coerceIn(0, 255)
        val g = (((srcArgb ushr 8) and 0xFF) * alpha + ((dstArgb ushr 8) and 0xFF) * (1 - alpha)).toInt().coerceIn(0, 255)
        val b = ((srcArgb and 0xFF) * alpha + (dstArgb and 0xFF) * (1 - alpha)).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

}
