/*
 * Holds one detected face's geometry and score; landmarks default to null.
 */
package com.mivania.idphoto.sdk

data class Face(
    val rectangle: FaceRect,
    val centerX: Int,
    val centerY: Int,
    val area: Int,
    val confidence: Float,
    val rollAngle: Float,
    val landmarks: FaceLandmarks? = null
)
