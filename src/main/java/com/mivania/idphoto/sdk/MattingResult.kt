/*
 * Holds a matting outcome: status flag, optional image bitmap and error text.
 */
package com.mivania.idphoto.sdk

import android.graphics.Bitmap

data class MattingResult(
    val status: Boolean,
    val image: Bitmap? = null,
    val errorReason: String? = null
)
