/*
 * Crops a matted portrait with a transparent background into an ID-photo frame of the requested
 * height-to-width shape. The crop is sized so the face box takes up a set share of the frame, and
 * the face centre sits at a set height. adjust builds a first crop from the face box and raises it
 * if the head top sits too low. It then measures the subject's margins to trim the sides and shift
 * the crop until the top gap falls within range. Last, it pushes the subject down to the bottom
 * edge and returns two images: one at the exact size and a larger one.
 */
package com.mivania.idphoto.sdk.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

object PhotoAdjuster {
    data class FaceRect(val x: Int, val y: Int, val w: Int, val h: Int)
    data class Adjusted(val standard: Bitmap, val hd: Bitmap)
    private data class Bound(val top: Int, val bottom: Int, val left: Int, val right: Int)

    fun adjust(
        mattingRgba: Bitmap,
        face: FaceRect,
        height: Int,
        width: Int,
        headMeasureRatio: Float,
        headHeightRatio: Float,
        topDistanceMax: Float,
        topDistanceMin: Float,
    ): Adjusted {
        val ratio = height.toFloat() / width.toFloat()
        /**
         * Crop area equals the face area divided by headMeasureRatio, at the target shape; e.g.
         * face 200x250, ratio 0.2, target 413x295 gives sqrt(250000/121835)≈1.43, so the crop is
         * 591x422.
         */
        val cropScale = sqrt(face.w.toFloat() * face.h / headMeasureRatio / (height * width))
        val cropH = (height * cropScale).toInt()
        val cropW = (width * cropScale).toInt()
        val faceCx = face.x + face.w / 2f
        val faceCy = face.y + face.h / 2f
        val cropLeft = (faceCx - cropW / 2f).toInt()
        /**
         * The face centre lands headHeightRatio of the crop height below the crop top.
         */
        var cropTop = (faceCy - cropH * headHeightRatio).toInt()
        val cropRight = cropLeft + cropW

        // Raise the crop so the head top keeps at most the allowed top distance.
        val headTopY = findHeadTopY(mattingRgba, cropLeft, cropRight)
        /**
         * A result of -1 means no opaque pixel lies in these columns, so the top is kept; the scan
         * covers the whole source height.
         */
        if (headTopY >= 0) {
            val newTop = headTopY - (cropH * topDistanceMax).toInt()
            if (newTop < cropTop) {
                cropTop = newTop
            }
        }
        val cropBottom = cropTop + cropH

        /**
         * Parts of the crop outside the source come out transparent, so the crop can go past the
         * image edges.
         */
        var out = cropWithTransparentPad(mattingRgba, cropLeft, cropTop, cropRight, cropBottom)
        out = Bitmap.createScaledBitmap(out, cropW, cropH, true)

        val bound = getAlphaBoundDistances(out)
        var verticalTrim = 0
        val hasXBound = bound.left > 0 || bound.right > 0
        if (hasXBound) {
            // Vertical trim per side that keeps the aspect once both side margins are cut; e.g.
            // left 10, right 20, ratio 1.4 gives 21 rows off the top and 21 off the bottom.
            verticalTrim = ((bound.left + bound.right) * ratio / 2f).toInt()
        }

        /**
         * The top gap left after the trim is checked against the allowed range.
         */
        val (flag, distance) = detectDistance(bound.top - verticalTrim, cropH, topDistanceMax, topDistanceMin)
        if (hasXBound || flag != 0) {
            // A positive shift moves the window down, so the subject rises and a top gap that is
            // too large shrinks.
            val shift = flag * distance
            // Margins are added to source coordinates, which works because the measured crop kept
            // its cropW x cropH size.
            out = cropWithTransparentPad(
                mattingRgba,
                cropLeft + bound.left,
                cropTop + verticalTrim + shift,
                cropRight - bound.right,
                cropBottom - verticalTrim + shift,
            )
        }

        val finalRgba = moveToBottom(out)
        val standard = Bitmap.createScaledBitmap(finalRgba, width, height, true)
        /**
         * The short edge of the large image is at least 600 pixels.
         */
        val bigEdge = max(600, width)
        val hd = scaleByMinEdge(finalRgba, bigEdge)
        return Adjusted(standard, hd)
    }

    private fun scaleByMinEdge(bmp: Bitmap, minEdge: Int): Bitmap {
        val w = bmp.width
        val h = bmp.height
        val minSide = min(w, h)
        // Otherwise the image is scaled up or down so its shorter side equals minEdge, keeping the
        // aspect.
        if (minSide == minEdge) return bmp
        val scale = minEdge.toFloat() / minSide.toFloat()
        val nw = (w * scale).toInt().coerceAtLeast(1)
        val nh = (h * scale).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bmp, nw, nh, true)
    }

    private fun cropWithTransparentPad(src: Bitmap, x1: Int, y1: Int, x2: Int, y2: Int): Bitmap {
        val w = x2 - x1
        val h = y2 - y1
        // An empty or inverted rectangle yields a 1x1 transparent bitmap.
        if (w <= 0 || h <= 0) return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val sx1 = max(0, x1)
        val sy1 = max(0, y1)
        val sx2 = min(src.width, x2)
        val sy2 = min(src.height, y2)
        // Only the overlap with the source is drawn, offset by the amount clipped; e.g. x1 = -30
        // draws from source x 0 to output x 30.
        if (sx2 > sx1 && sy2 > sy1) {
            val dx1 = sx1 - x1
            val dy1 = sy1 - y1
            val dx2 = dx1 + (sx2 - sx1)
            val dy2 = dy1 + (sy2 - sy1)
            val canvas = Canvas(out)
            val paint = Paint().apply {
                isFilterBitmap = true
                isAntiAlias = true
            }
            canvas.drawBitmap(src, Rect(sx1, sy1, sx2, sy2), Rect(dx1, dy1, dx2, dy2), paint)
        }
        return out
    }

    /**
     * Returns the first row from the top with alpha above 127 in columns [xStart, xEnd); ex is
     * kept at least sx+1, so at least one column is scanned.
     */
    private fun findHeadTopY(matting: Bitmap, xStart: Int, xEnd: Int): Int {
        val width = matting.width
        val height = matting.height
        val sx = xStart.coerceIn(0, width - 1)
        val ex = xEnd.coerceIn(sx + 1, width)
        val argb = ImageUtils.toIntArray(matting)
        for (y in 0 until height) {
            val row = y * width
            for (x in sx until ex) {
                val a = (argb[row + x] ushr 24) and 0xFF
                if (a > 127) return y
            }
        }
        return -1
    }

    /**
     * Gives each edge's distance to the box around pixels with alpha above alphaThresh; a fully
     * transparent image gives all zeros, so adjust does no side trim.
     */
    private fun getAlphaBoundDistances(bmp: Bitmap, alphaThresh: Int = 127): Bound {
        val w = bmp.width
        val h = bmp.height
        val argb = ImageUtils.toIntArray(bmp)
        var top = h
        var bottom = -1
        var left = w
        var right = -1
        for (y in 0 until h) {
            val row = y * w
            for (x in 0 until w) {
                val a = (argb[row + x] ushr 24) and 0xFF
                if (a > alphaThresh) {
                    if (y < top) top = y
                    if (y > bottom) bottom = y
                    if (x < left) left = x
                    if (x > right) right = x
                }
            }
        }
        if (bottom < 0) return Bound(0, 0, 0, 0)
        return Bound(top, h - 1 - bottom, left, w - 1 - right)
    }

    /**
     * Only 60% of the overshoot is corrected; e.g. cropH 591, max 0.1, top gap 100 gives
     * (100-59.1)*0.6 = 24, with flag 1.
     */
    private fun detectDistance(targetTop: Int, cropH: Int, maxRatio: Float, minRatio: Float): Pair<Int, Int> {
        val target = targetTop / cropH.toFloat()
        return when {
            target > maxRatio -> 1 to ((targetTop - maxRatio * cropH) * 0.6f).toInt()
            target < minRatio -> -1 to ((minRatio * cropH - targetTop) * 0.6f).toInt()
            else -> 0 to 0
        }
    }

    /**
     * Finds the lowest row with any nonzero alpha and shifts every row down by its gap to the
     * bottom, filling the top with transparent pixels; the image is returned unchanged if it is
     * fully transparent or already touches the bottom.
     */
    private fun moveToBottom(bmp: Bitmap): Bitmap {
        val w = bmp.width
        val h = bmp.height
        val argb = ImageUtils.toIntArray(bmp)
        var lastRow = h - 1
        while (lastRow >= 0) {
            var has = false
            val base = lastRow * w
            for (x in 0 until w) {
                if (((argb[base + x] ushr 24) and 0xFF) > 0) { has = true; break }
            }
            if (has) break
            lastRow--
        }
        if (lastRow < 0 || lastRow == h - 1) return bmp
        val offset = (h - 1) - lastRow
        val newData = IntArray(w * h)
        for (y in h - 1 downTo 0) {
            val src = y - offset
            for (x in 0 until w) {
                newData[y * w + x] = if (src < 0) 0x00000000 else argb[src * w + x]
            }
        }
        return ImageUtils.fromIntArray(newData, w, h)
    }
}
