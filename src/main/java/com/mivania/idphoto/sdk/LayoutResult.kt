/*
 * Holds a print layout outcome: status, optional sheet bitmap, paper size, layout dimensions,
 * photo count and error text.
 */
package com.mivania.idphoto.sdk

import android.graphics.Bitmap

data class LayoutResult(
    val status: Boolean,
    val image: Bitmap? = null,
    val paperSize: PaperSize,
    val layoutWidth: Int,
    val layoutHeight: Int,
    val photoCount: Int,
    val errorReason: String? = null
)
