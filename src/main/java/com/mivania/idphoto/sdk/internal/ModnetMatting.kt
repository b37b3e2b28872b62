/*
 * Runs the MODNet portrait-matting model (ONNX, loaded from a file path): the image is scaled to
 * the model's 512x512 input, normalised to -1..1 in NCHW RGB, and the 1x1x512x512 matte it gives
 * back is scaled to the image's size. infer returns one alpha value 0..1 per pixel, row-major.
 */
package com.mivania.idphoto.sdk.internal

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.graphics.Bitmap
import java.nio.FloatBuffer

internal class ModnetMatting(private val env: OrtEnvironment, modelPath: String) {

    private val session: OrtSession = OrtSession.SessionOptions().use { env.createSession(modelPath, it) }
    private val inputName: String = session.inputNames.iterator().next()

    fun infer(rgb: Bitmap): FloatArray {
        val scaled = Bitmap.createScaledBitmap(rgb, SIZE, SIZE, true)
        val px = ImageUtils.toIntArray(scaled)
        val plane = SIZE * SIZE
        val input = FloatArray(3 * plane)
        for (i in 0 until plane) {
            val c = px[i]
            input[i] = ((c ushr 16) and 0xFF) / 127.5f - 1f
            input[plane + i] = ((c ushr 8) and 0xFF) / 127.5f - 1f
            input[2 * plane + i] = (c and 0xFF) / 127.5f - 1f
        }
        val matte = OnnxTensor.createTensor(env, FloatBuffer.wrap(input), longArrayOf(1, 3, SIZE.toLong(), SIZE.toLong())).use { t ->
            session.run(mapOf(inputName to t)).use { res ->
                val out = res[0].value as Array<Array<Array<FloatArray>>> // [1,1,512,512]
                out[0][0]
            }
        }
        // The matte goes through a grey bitmap so it is scaled with the same filtering as images.
        val grey = IntArray(plane)
        for (y in 0 until SIZE) for (x in 0 until SIZE) {
            val v = (matte[y][x].coerceIn(0f, 1f) * 255f).toInt()
            grey[y * SIZE + x] = (0xFF shl 24) or (v shl 16) or (v shl 8) or v
        }
        val back = Bitmap.createScaledBitmap(ImageUtils.fromIntArray(grey, SIZE, SIZE), rgb.width, rgb.height, true)
        return ImageUtils.toIntArray(back).let { p -> FloatArray(p.size) { (p[it] and 0xFF) / 255f } }
    }

    fun close() = session.close()

    private companion object {
        const val SIZE = 512
    }
}
