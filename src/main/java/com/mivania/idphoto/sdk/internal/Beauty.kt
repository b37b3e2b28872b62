/*
 * The optional beauty pass of the ID photo pipeline, per pixel on the RGBA matting (alpha kept):
 * whitening (0..30, a mix towards white of whitening %), brightness (added, in 0..255 units),
 * contrast (percent, around mid-grey), saturation (percent, around the luminance) and sharpen (an
 * unsharp mask of that strength). All zero is a no-op.
 */
package com.mivania.idphoto.sdk.internal

import android.content.Context
import android.graphics.Bitmap
import kotlin.math.roundToInt

internal object Beauty {

    fun isNoop(whitening: Int, brightness: Float, contrast: Float, sharpen: Float, saturation: Float): Boolean =
        whitening == 0 && brightness == 0f && contrast == 0f && sharpen == 0f && saturation == 0f

    fun apply(
        ctx: Context,
        src: Bitmap,
        whitening: Int,
        brightness: Float,
        contrast: Float,
        sharpen: Float,
        saturation: Float,
    ): Bitmap {
        val w = src.width
        val h = src.height
        val px = ImageUtils.toIntArray(src)
        val out = IntArray(px.size)
        val white = whitening / 100f
        val gain = 1f + contrast / 100f
        val sat = 1f + saturation / 100f
        for (y in 0 until h) for (x in 0 until w) {
            val i = y * w + x
            val p = px[i]
            val rgb = FloatArray(3) { ch -> ((p shr (16 - 8 * ch)) and 0xFF).toFloat() }
            if (sharpen != 0f) {
                for (ch in 0 until 3) {
                    var sum = 0f
                    var n = 0
                    for (yy in maxOf(0, y - 1)..minOf(h - 1, y + 1)) for (xx in maxOf(0, x - 1)..minOf(w - 1, x + 1)) {
                        sum += (px[yy * w + xx] shr (16 - 8 * ch)) and 0xFF
                        n++
                    }
                    rgb[ch] += (rgb[ch] - sum / n) * sharpen
                }
            }
            for (ch in 0 until 3) rgb[ch] = (rgb[ch] + brightness - 127.5f) * gain + 127.5f
            val lum = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2]
            var c = p and 0xFF000000.toInt()
            for (ch in 0 until 3) {
                var v = lum + (rgb[ch] - lum) * sat
                v += (255f - v) * white
                c = c or (v.roundToInt().coerceIn(0, 255) shl (16 - 8 * ch))
            }
            out[i] = c
        }
        return ImageUtils.fromIntArray(out, w, h)
    }
}
