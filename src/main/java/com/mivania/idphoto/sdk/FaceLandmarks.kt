/*
 * Holds five facial points, each as an integer pair.
 */
package com.mivania.idphoto.sdk

data class FaceLandmarks(
    val leftEye: Pair<Int, Int>,
    val rightEye: Pair<Int, Int>,
    val nose: Pair<Int, Int>,
    val leftMouth: Pair<Int, Int>,
    val rightMouth: Pair<Int, Int>
)
