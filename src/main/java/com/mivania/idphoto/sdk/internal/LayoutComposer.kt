/*
 * Lays copies of one photo on a print sheet (the paper's landscape pixel size, white): the photo
 * is scaled to width x height and tiled in as many columns and rows as fit inside a margin with a
 * gap between copies, the grid centred on the sheet. With cropLine, thin grey guide lines run
 * across the sheet along every copy's edges. compose returns the sheet and the placement plan.
 */
package com.mivania.idphoto.sdk.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

internal object LayoutComposer {

    const val MARGIN = 40
    const val GAP = 20

    /** Where each copy goes on the sheet, in sheet pixels. */
    data class Plan(val positions: List<Rect>)

    fun compose(
        image: Bitmap,
        height: Int,
        width: Int,
        paperWidthPx: Int,
        paperHeightPx: Int,
        cropLine: Boolean,
    ): Pair<Bitmap, Plan> {
        val cols = ((paperWidthPx - 2 * MARGIN + GAP) / (width + GAP)).coerceAtLeast(0)
        val rows = ((paperHeightPx - 2 * MARGIN + GAP) / (height + GAP)).coerceAtLeast(0)
        val left0 = (paperWidthPx - (cols * (width + GAP) - GAP)) / 2
        val top0 = (paperHeightPx - (rows * (height + GAP) - GAP)) / 2
        val positions = ArrayList<Rect>()
        for (r in 0 until rows) for (c in 0 until cols) {
            val l = left0 + c * (width + GAP)
            val t = top0 + r * (height + GAP)
            positions.add(Rect(l, t, l + width, t + height))
        }

        val sheet = Bitmap.createBitmap(paperWidthPx, paperHeightPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(sheet)
        canvas.drawColor(Color.WHITE)
        if (cropLine) {
            val line = Paint().apply { color = Color.LTGRAY; strokeWidth = 1f }
            for (p in positions) {
                for (x in intArrayOf(p.left - 1, p.right)) canvas.drawLine(x + 0.5f, 0f, x + 0.5f, paperHeightPx.toFloat(), line)
                for (y in intArrayOf(p.top - 1, p.bottom)) canvas.drawLine(0f, y + 0.5f, paperWidthPx.toFloat(), y + 0.5f, line)
            }
        }
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        val src = Rect(0, 0, image.width, image.height)
        for (p in positions) canvas.drawBitmap(image, src, p, paint)
        return sheet to Plan(positions)
    }
}
