/*
 * A face box in pixels of the image it was found in: left, top, width and height.
 */
package com.mivania.idphoto.sdk

data class FaceRect(val x: Int, val y: Int, val width: Int, val height: Int)
