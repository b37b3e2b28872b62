/*
 * Holds one ID photo outcome: status flag, optional bitmaps and face box, and error text.
 */
package com.mivania.idphoto.sdk

import android.graphics.Bitmap

data class IDPhotoResult(
    val success: Boolean,
    val standard: Bitmap? = null,
    val hd: Bitmap? = null,
    val matting: Bitmap? = null,
    val facePosition: FaceRect? = null,
    val errorMessage: String? = null
)
