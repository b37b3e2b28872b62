/*
 * Bundles a detection outcome with its faces; msg defaults to null.
 */
package com.mivania.idphoto.sdk

data class FaceDetectionResult(
    val status: Boolean,
    val faceCount: Int,
    val faces: List<Face>,
    val modelUsed: String,
    val msg: String? = null
)
