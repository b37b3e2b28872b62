/*
 * Bitmap helpers of the ID photo pipeline: resizing, packed-pixel conversion, putting a matte into
 * the alpha channel, and compositing a cut-out onto a plain or gradient background.
 */
package com.mivania.idphoto.sdk.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

object ImageUtils {

    /** Scales down so the longest edge is at most maxEdge; a smaller image is returned as is. */
    fun resizeMaxEdge(bmp: Bitmap, maxEdge: Int): Bitmap {
        val longest = max(bmp.width, bmp.height)
        if (longest <= maxEdge) return bmp
        val s = maxEdge.toFloat() / longest
        return Bitmap.createScaledBitmap(
            bmp, (bmp.width * s).roundToInt().coerceAtLeast(1), (bmp.height * s).roundToInt().coerceAtLeast(1), true
        )
    }

    /** A copy of rgb whose alpha is the matte (one value 0..1 per pixel, row-major). */
    fun composeAlpha(rgb: Bitmap, alpha: FloatArray): Bitmap {
        val px = toIntArray(rgb)
        for (i in px.indices) {
            val a = (alpha[i].coerceIn(0f, 1f) * 255f).roundToInt()
            px[i] = (px[i] and 0x00FFFFFF) or (a shl 24)
        }
        return fromIntArray(px, rgb.width, rgb.height)
    }

    /** Packed ARGB (not premultiplied), row-major: index y * width + x. */
    fun toIntArray(bmp: Bitmap): IntArray {
        val px = IntArray(bmp.width * bmp.height)
        bmp.getPixels(px, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        return px
    }

    fun fromIntArray(px: IntArray, w: Int, h: Int): Bitmap {
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(px, 0, w, 0, 0, w, h)
        return out
    }

    /** "RRGGBB" (hex, no '#') as an opaque colour. */
    fun parseHexColor(hex: String): Int = Color.parseColor("#$hex")

    fun compositeOnColor(bmp: Bitmap, color: Int): Bitmap =
        composite(bmp) { c, _ -> c.drawColor(color) }

    /** The colour at the top fading to white at the bottom. */
    fun compositeUpDownGradient(bmp: Bitmap, color: Int): Bitmap = composite(bmp) { c, p ->
        p.shader = LinearGradient(0f, 0f, 0f, bmp.height.toFloat(), color, Color.WHITE, Shader.TileMode.CLAMP)
        c.drawPaint(p)
    }

    /** White at the centre fading to the colour at the corners. */
    fun compositeCenterGradient(bmp: Bitmap, color: Int): Bitmap = composite(bmp) { c, p ->
        val cx = bmp.width / 2f
        val cy = bmp.height / 2f
        p.shader = RadialGradient(cx, cy, hypot(cx, cy).coerceAtLeast(1f), Color.WHITE, color, Shader.TileMode.CLAMP)
        c.drawPaint(p)
    }

    private fun composite(bmp: Bitmap, background: (Canvas, Paint) -> Unit): Bitmap {
        val out = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        background(canvas, Paint(Paint.ANTI_ALIAS_FLAG))
        canvas.drawBitmap(bmp, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        return out
    }
}
