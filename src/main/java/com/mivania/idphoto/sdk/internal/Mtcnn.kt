/*
 * Finds faces and their five landmarks in a bitmap with three ONNX models run in turn. The init
 * block builds one session per model from raw bytes and remembers each model's first input name,
 * and close releases the sessions, so no detect call may follow it. detect reads the pixels once,
 * runs PNet over a shrinking scale pyramid to collect candidate windows, then crops each survivor
 * for RNet at 24x24 and for ONet at 48x48. Each stage drops boxes below its threshold, takes the
 * model's score, applies the model's offsets, merges overlaps with NMS and squares and rounds the
 * boxes before the next crop. Boxes travel as FloatArray [x1, y1, x2, y2, score], and stage-one
 * boxes also carry four offsets at indices 5..8.
 */
package com.mivania.idphoto.sdk.internal

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.graphics.Bitmap
import java.nio.FloatBuffer
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.round

/**
 * MTCNN 人脸检测器（三级级联：PNet/RNet/ONet）。
 *
 * 输出格式：每个 box 为 [x1, y1, x2, y2, score]，再加上 5 关键点（在 Face 内）。
 *
 * 实现细节：
 * - PNet 输入: RGB，(x-127.5)/128, CHW，按图像金字塔各尺度缩放；输出 regression + prob，按 stride 2、12x12 窗口还原候选框
 * - RNet 输入: 24x24, CHW, (x-127.5)/128
 * - ONet 输入: 48x48, CHW, (x-127.5)/128
 */
internal class Mtcnn(
    private val env: OrtEnvironment,
    pnetBytes: ByteArray,
    rnetBytes: ByteArray,
    onetBytes: ByteArray,
) {
    /**
     * Owned by this instance from construction until close.
     */
    private val pnet: OrtSession
    private val rnet: OrtSession
    private val onet: OrtSession

    /**
     * Only the first input name is kept, and outputs are always read by position rather than by
     * name.
     */
    private val pnetIn: String
    private val rnetIn: String
    private val onetIn: String

    init {
        // The same options object, with one intra-op thread per available processor, is shared by
        // all three sessions and closed once they exist.
        val opt = OrtSession.SessionOptions().apply {
            setIntraOpNumThreads(Runtime.getRuntime().availableProcessors())
            setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT)
        }
        pnet = env.createSession(pnetBytes, opt)
        rnet = env.createSession(rnetBytes, opt)
        onet = env.createSession(onetBytes, opt)
        opt.close()
        pnetIn = pnet.inputNames.iterator().next()
        rnetIn = rnet.inputNames.iterator().next()
        onetIn = onet.inputNames.iterator().next()
    }

    /**
     * After this call the sessions are released, and detect would fail on them.
     */
    fun close() {
        pnet.close()
        rnet.close()
        onet.close()
    }

    /**
     * Coordinates are in source-image pixels with inclusive corners, after ONet calibration.
     */
    data class Face(
        val x1: Float,
        val y1: Float,
        val x2: Float,
        val y2: Float,
        val score: Float,
        /** 5 个关键点：[x0,x1,x2,x3,x4,y0,y1,y2,y3,y4] */
        val landmarks: FloatArray? = null,
    ) {
        /**
         * Inclusive extent, so x1 = 10 and x2 = 19 gives a width of 10.
         */
        val w: Float get() = x2 - x1 + 1f
        val h: Float get() = y2 - y1 + 1f
    }

    /**
     * 检测人脸，返回 [Face] 列表。
     * @param rgb 输入图像（RGB/ARGB）
     * @param minFaceSize 最小人脸尺寸
     */
    fun detect(
        rgb: Bitmap,
        minFaceSize: Float = 20f,
        thresholds: FloatArray = floatArrayOf(0.7f, 0.7f, 0.7f),
        nmsThresholds: FloatArray = floatArrayOf(0.6f, 0.7f, 0.8f),
    ): List<Face> {
        val h = rgb.height
        val w = rgb.width
        // The packed pixels are read once and reused for every pyramid level and every crop.
        val rgbInts = ImageUtils.toIntArray(rgb) // ARGB packed

        // ---- Stage 1: PNet ----
        val minLength = minOf(w, h).toFloat()
        // The scale maps a face of minFaceSize onto PNet's 12-pixel window. Example: minFaceSize
        // 20 on a 640x480 image gives m = 0.6 and minLen = 288, and the loop adds 0.6·0.707^k
        // while 288·0.707^k > 12, which yields k = 0..9 and ten scales.
        val stage1Scale = 12f / minFaceSize
        val scales = ArrayList<Float>()
        var m = stage1Scale
        var minLen = minLength * m
        var factorCount = 0
        val factor = 0.707f
        while (minLen > 12f) {
            scales.add(m * factor.pow(factorCount.toFloat()))
            minLen *= factor
            factorCount++
        }

        val totalBoxes = ArrayList<FloatArray>()
        for (scale in scales) {
            // Each scale's boxes have already passed a 0.5 NMS within that scale.
            val boxes = runFirstStage(rgbInts, w, h, scale, thresholds[0])
            if (boxes.isNotEmpty()) totalBoxes.addAll(boxes)
        }
        // Cross-scale NMS compares only the first five values, then maps the picked indices back
        // into totalBoxes so calibrate receives the offsets at 5..8. The boxes are then squared
        // and rounded with rint, which rounds halves to even.
        if (totalBoxes.isEmpty()) return emptyList()

        // NMS + calibrate + square + pad(四舍五入)
        var stage1 = nms(totalBoxes.map { it.sliceArray(0..4) }, nmsThresholds[0])
            .map { totalBoxes[it] }
            .map { calibrate(it.sliceArray(0..4), it.sliceArray(5..8)) }
            .map { convertToSquare(it) }
            .toMutableList()
        // 四舍五入
        stage1.forEach { b ->
            b[0] = Math.rint(b[0].toDouble()).toFloat()
            b[1] = Math.rint(b[1].toDouble()).toFloat()
            b[2] = Math.rint(b[2].toDouble()).toFloat()
            b[3] = Math.rint(b[3].toDouble()).toFloat()
        }

        // ---- Stage 2: RNet ----
        val s2Input = getImagePatches(stage1, rgbInts, w, h, 24)
        // All stage-one boxes go in as one batch of shape [N,3,24,24]. Output 0 holds the offsets
        // and output 1 the two-class scores, of which column 1 is used as the face probability.
        val (s2Reg, s2Prob) = OnnxTensor.createTensor(env, FloatBuffer.wrap(s2Input), longArrayOf(stage1.size.toLong(), 3, 24, 24)).use { t ->
            rnet.run(mapOf(rnetIn to t)).use { res ->
                val reg = res[0].value as Array<FloatArray>  // [N,4]
                val prob = res[1].value as Array<FloatArray> // [N,2]
                reg to FloatArray(stage1.size) { i -> prob[i][1] }
            }
        }

        // 过阈值 + 调整 + square + pad
        val stage2Boxes = ArrayList<FloatArray>()
        val stage2Reg = ArrayList<FloatArray>()
        // A box survives only if its RNet probability is strictly above thresholds[1], and that
        // probability replaces its score. The offsets go into a parallel list so both lists stay
        // aligned by index.
        for (i in stage1.indices) {
            if (s2Prob[i] > thresholds[1]) {
                val rect = stage1[i].sliceArray(0..4)
                rect[4] = s2Prob[i]
                stage2Boxes.add(rect)
                stage2Reg.add(s2Reg[i])
            }
        }
        if (stage2Boxes.isEmpty()) return emptyList()
        // NMS union
        val pick = nms(stage2Boxes, nmsThresholds[1])
        val selectedBoxes = pick.map { stage2Boxes[it] }
        val selectedReg = pick.map { stage2Reg[it] }
        // RNet offsets are scaled by each box's own width and height, then the box is squared and
        // rounded as in stage one.
        var stage2 = selectedBoxes.mapIndexed { i, b -> calibrate(b, selectedReg[i]) }
            .map { convertToSquare(it) }
            .toMutableList()
        // 四舍五入
        stage2.forEach { b ->
            b[0] = Math.rint(b[0].toDouble()).toFloat()
            b[1] = Math.rint(b[1].toDouble()).toFloat()
            b[2] = Math.rint(b[2].toDouble()).toFloat()
            b[3] = Math.rint(b[3].toDouble()).toFloat()
        }

        // ---- Stage 3: ONet ----
        val s3Input = getImagePatches(stage2, rgbInts, w, h, 48)
        if (stage2.isEmpty()) return emptyList()
        // ONet outputs by position: 0 is ten landmark values, 1 is four offsets and 2 is the
        // two-class scores.
        val (s3Pts, s3Reg, s3Prob) = OnnxTensor.createTensor(env, FloatBuffer.wrap(s3Input), longArrayOf(stage2.size.toLong(), 3, 48, 48)).use { t ->
            onet.run(mapOf(onetIn to t)).use { res ->
                val pts = res[0].value as Array<FloatArray>  // [N,10]
                val reg = res[1].value as Array<FloatArray>  // [N,4]
                val prob = res[2].value as Array<FloatArray> // [N,2]
                Triple(pts, reg, FloatArray(stage2.size) { i -> prob[i][1] })
            }
        }

        val s3Boxes = ArrayList<FloatArray>()
        val s3Regs = ArrayList<FloatArray>()
        val s3Landmarks = ArrayList<FloatArray>()
        for (i in stage2.indices) {
            if (s3Prob[i] > thresholds[2]) {
                // The row is copied so that writing the ONet score into it leaves stage2
                // unchanged, and the landmarks are copied too.
                val box = stage2[i].copyOf()
                box[4] = s3Prob[i]
                s3Boxes.add(box)
                s3Regs.add(s3Reg[i])
                s3Landmarks.add(s3Pts[i].copyOf())
            }
        }
        if (s3Boxes.isEmpty()) return emptyList()

        // 关键点变换（w/h）
        for (i in s3Boxes.indices) {
            // ONet landmarks are fractions of the uncalibrated input box: x values use index 0..4
            // and width, y values use 5..9 and height. Example: b[0] = 100, w3 = 48 and a value of
            // 0.5 give x = 124.
            val b = s3Boxes[i]
            val w3 = b[2] - b[0] + 1
            val h3 = b[3] - b[1] + 1
            val pts = s3Landmarks[i]
            for (k in 0 until 5) pts[k] = b[0] + pts[k] * w3
            for (k in 5 until 10) pts[k] = b[1] + pts[k] * h3
        }

        // 位置调整 + 最小 NMS
        val regAdj = s3Boxes.mapIndexed { i, b -> calibrate(b, s3Regs[i]) }
        // MIN mode divides the intersection by the smaller area, so a box mostly inside another is
        // dropped. A 10x10 box inside a 40x40 one has an IoU of 0.0625 but a MIN overlap of 1.0.
        val pickMin = nms(regAdj, nmsThresholds[2], NmsMode.MIN)
        // regAdj and s3Landmarks share an order, so idx selects matching box and landmarks.
        val faces = pickMin.map { idx ->
            val b = regAdj[idx]
            Face(b[0], b[1], b[2], b[3], b[4], s3Landmarks[idx])
        }
        return faces
    }

    // ---------------- internal helpers ----------------

    private fun runFirstStage(srcRgb: IntArray, srcW: Int, srcH: Int, scale: Float, threshold: Float): List<FloatArray> {
        // Scaled size rounds up, for example 640 × 0.6 = 384 and 480 × 0.6 = 288.
        val hs = ceil(srcH * scale).toInt()
        val ws = ceil(srcW * scale).toInt()
        // A bitmap is rebuilt from the packed pixels at every scale and resized with filtering.
        val scaled = Bitmap.createScaledBitmap(ImageUtils.fromIntArray(srcRgb, srcW, srcH), ws, hs, true)
        val ints = ImageUtils.toIntArray(scaled)
        // PNet 接受动态 H/W，直接 NCHW 输入
        val input = preprocessChw(ints, ws, hs)
        // PNet takes a batch of one at this scale's height and width.
        OnnxTensor.createTensor(env, FloatBuffer.wrap(input), longArrayOf(1, 3, hs.toLong(), ws.toLong())).use { t ->
            pnet.run(mapOf(pnetIn to t)).use { res ->
                // outputs by index: [0] = location (regression), [1] = cls (probabilities)
                val loc = res[0].value as Array<Array<Array<FloatArray>>> // [1,4,H,W]
                val cls = res[1].value as Array<Array<Array<FloatArray>>> // [1,2,H,W]
                // cls[0][1] is the face-probability map and loc[0] holds the four offset planes.
                val boxes = generateBboxes(cls[0][1], loc[0], scale, threshold)
                if (boxes.isEmpty()) return emptyList()

                // Suppression compares only the first five values, but the picked boxes are
                // returned whole with their nine values.
                val pick = nms(boxes.map { it.sliceArray(0..4) }, 0.5f)
                return pick.map { boxes[it] }
            }
        }
    }

    /**
     * Expects pixels.size == w*h and ignores alpha. (v − 127.5) × 0.0078125 equals dividing by
     * 128, which maps 0..255 to about −0.996..0.996.
     */
    private fun preprocessChw(pixels: IntArray, w: Int, h: Int): FloatArray {
        val output = FloatArray(3 * w * h)
        var idx = 0
        for (v in pixels) {
            val r = ((v ushr 16) and 0xFF).toFloat()
            val g = ((v ushr 8) and 0xFF).toFloat()
            val b = (v and 0xFF).toFloat()
            // PNet: (x-127.5)/128
            output[idx] = (r - 127.5f) * 0.0078125f; idx++
            output[idx] = (g - 127.5f) * 0.0078125f; idx++
            output[idx] = (b - 127.5f) * 0.0078125f; idx++
        }
        // 交错的 RGB 数据拆分为通道平面 // shape: [3,H,W]
        val chw = FloatArray(output.size)
        // Channel c of pixel i moves from interleaved slot i*3+c to planar slot c*plane+i.
        val plane = w * h
        for (i in 0 until plane) {
            chw[i + 0 * plane] = output[i * 3 + 0]
            chw[i + 1 * plane] = output[i * 3 + 1]
            chw[i + 2 * plane] = output[i * 3 + 2]
        }
        return chw
    }

    /**
     * Each map cell stands for a 12x12 window at stride 2 in the scaled image and is mapped back
     * by dividing by scale. Example: x = 5 at scale 0.5 gives x1 = round(11/0.5) = 22 and x2 =
     * round(23/0.5) = 46.
     */
    private fun generateBboxes(
        prob: Array<FloatArray>,
        reg: Array<Array<FloatArray>>,
        scale: Float,
        threshold: Float,
    ): List<FloatArray> {
        val h = prob.size
        // Reads the width from the first row, so the map needs at least one row.
        val w = prob[0].size
        val stride = 2
        val cell = 12

        val res = ArrayList<FloatArray>()
        for (y in 0 until h) {
            for (x in 0 until w) {
                val score = prob[y][x]
                // Only scores strictly above the threshold become boxes.
                if (score <= threshold) continue
                val x1 = round((stride * x + 1f) / scale)
                val y1 = round((stride * y + 1f) / scale)
                val x2 = round((stride * x + 1f + cell) / scale)
                val y2 = round((stride * y + 1f + cell) / scale)
                val dx1 = reg[0][y][x]
                val dy1 = reg[1][y][x]
                val dx2 = reg[2][y][x]
                val dy2 = reg[3][y][x]
                // Layout is four corners, score, then four raw offsets, which calibrate later
                // scales by box size.
                val box = floatArrayOf(x1, y1, x2, y2, score, dx1, dy1, dx2, dy2)
                res.add(box)
            }
        }
        return res
    }

    private enum class NmsMode { UNION, MIN }

    /** 非极大值抑制（重叠率以并集或最小面积归一化）。 */
    private fun nms(boxes: List<FloatArray>, overlap: Float, mode: NmsMode = NmsMode.UNION): List<Int> {
        if (boxes.isEmpty()) return emptyList()
        val n = boxes.size
        val area = FloatArray(n) { i ->
            (boxes[i][2] - boxes[i][0] + 1f) * (boxes[i][3] - boxes[i][1] + 1f)
        }
        // Ascending by score, so the last index is always the best remaining box. The result lists
        // picks from the highest score down.
        val order = (0 until n).sortedBy { boxes[it][4] }.toMutableList()
        val pick = ArrayList<Int>()
        while (order.isNotEmpty()) {
            val last = order.size - 1
            val ixBase = order[last]
            pick.add(ixBase)
            val x1 = boxes[ixBase][0]
            val y1 = boxes[ixBase][1]
            val x2 = boxes[ixBase][2]
            val y2 = boxes[ixBase][3]
            val keep = ArrayList<Int>(order.size)
            for (pos in 0 until last) {
                val j = order[pos]
                val xx1 = max(x1, boxes[j][0])
                val yy1 = max(y1, boxes[j][1])
                val xx2 = min(x2, boxes[j][2])
                val yy2 = min(y2, boxes[j][3])
                val w = max(0f, xx2 - xx1 + 1f)
                val h = max(0f, yy2 - yy1 + 1f)
                val inter = w * h
                // Areas are inclusive, matching the +1 used in the intersection.
                val denom = if (mode == NmsMode.MIN) min(area[ixBase], area[j]) else (area[ixBase] + area[j] - inter)
                val ovr = inter / denom
                // Boxes that overlap the pick by more than the limit are dropped, and the rest go
                // into the next round.
                if (ovr <= overlap) keep.add(j)
            }
            order.clear()
            order.addAll(keep)
        }
        return pick
    }

    /**
     * Offsets are multiplied by the box's inclusive width and height. Example: a box from 0 to 99
     * is 100 wide, so an offset of 0.1 moves x1 to 10. The score is kept and any extra values are
     * dropped.
     */
    private fun calibrate(box5: FloatArray, off4: FloatArray): FloatArray {
        val w = box5[2] - box5[0] + 1f
        val h = box5[3] - box5[1] + 1f
        val x1 = box5[0] + off4[0] * w
        val y1 = box5[1] + off4[1] * h
        val x2 = box5[2] + off4[2] * w
        val y2 = box5[3] + off4[3] * h
        return floatArrayOf(x1, y1, x2, y2, box5[4])
    }

    /**
     * The side is the longer edge, centred on the old centre. Example: (0,0,9,19) has w = 10, h =
     * 20 and cx = 5, which gives (−5,0,14,19), a box that can extend past the image.
     */
    private fun convertToSquare(box5: FloatArray): FloatArray {
        val h = box5[3] - box5[1] + 1f
        val w = box5[2] - box5[0] + 1f
        val side = max(h, w)
        val cx = box5[0] + w * 0.5f
        val cy = box5[1] + h * 0.5f
        var x1 = cx - side * 0.5f
        var y1 = cy - side * 0.5f
        var x2 = x1 + side - 1f
        var y2 = y1 + side - 1f
        return floatArrayOf(x1, y1, x2, y2, box5[4])
    }

    /**
     * Crops every box and resizes it to size×size, writing normalized CHW blocks back to back in
     * the order of the boxes.
     */
    private fun getImagePatches(
        boxes: List<FloatArray>,
        srcRgb: IntArray,
        srcW: Int,
        srcH: Int,
        size: Int,
    ): FloatArray {
        val out = FloatArray(boxes.size * 3 * size * size)
        for ((iBox, b) in boxes.withIndex()) {
            // toInt truncates toward zero, so corners that are already rounded stay as they are.
            val x1 = b[0].toInt(); val y1 = b[1].toInt(); val x2 = b[2].toInt(); val y2 = b[3].toInt()
            val w = x2 - x1 + 1
            val h = y2 - y1 + 1
            // A box with no area leaves its slot filled with zeros, so later boxes stay aligned by
            // index.
            if (w <= 0 || h <= 0) continue
            val crop = IntArray(w * h)
            var cidx = 0
            for (y in 0 until h) {
                var sy = y1 + y
                // The clamped index is read only when the pixel lies inside the image. Pixels
                // outside it become 0, which is transparent black.
                val pyClamp = sy.coerceIn(0, srcH - 1)
                // 不足区域默认 0
                val rowOutside = !(sy in 0 until srcH)
                for (x in 0 until w) {
                    var sx = x1 + x
                    val pxClamp = sx.coerceIn(0, srcW - 1)
                    val inRange = (!rowOutside) && (sx in 0 until srcW)
                    crop[cidx++] = if (inRange) srcRgb[pyClamp * srcW + pxClamp] else 0
                }
            }

            val resized = Bitmap.createScaledBitmap(ImageUtils.fromIntArray(crop, w, h), size, size, true)
            val ints = ImageUtils.toIntArray(resized)
            // (x-127.5)*0.0078125(1/128), then CHW
            val plane = size * size
            // Each box starts 3·size² floats after the one before it.
            val base = iBox * 3 * plane
            // pack to CHW quickly
            for (i in 0 until plane) {
                val c = ints[i]
                out[base + 0 * plane + i] = (((c ushr 16) and 0xFF) - 127.5f) * 0.0078125f
                out[base + 1 * plane + i] = (((c ushr 8) and 0xFF) - 127.5f) * 0.0078125f
                out[base + 2 * plane + i] = ((c and 0xFF) - 127.5f) * 0.0078125f
            }
        }
        return out
    }
}
