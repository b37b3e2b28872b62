/*
 * Public entry point for on-device ID photo generation. One Pipeline, built from the context,
 * handles matting, face detection and cropping. ImageUtils composites images onto backgrounds, and
 * LayoutComposer arranges photos on a sheet of paper. Instances come only from create. close hands
 * off to the pipeline and is meant to be the last call. When the pipeline returns null, the calls
 * that need a single face return a failed result with a fixed message instead of throwing.
 */
package com.mivania.idphoto.sdk

import ai.onnxruntime.OrtException
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.mivania.idphoto.sdk.internal.ImageUtils
import com.mivania.idphoto.sdk.internal.LayoutComposer
import com.mivania.idphoto.sdk.internal.Mtcnn
import com.mivania.idphoto.sdk.internal.Pipeline
import java.io.Closeable
import java.io.IOException

/**
 * 证件照生成 SDK - 对外门面。
 *
 * 该类就是 SDK。用法：
 *
 * ```kotlin
 * val sdk = IDPhotoSDK.create(context)
 * val result = sdk.idphoto(
 *     bitmap, height = 413, width = 295,
 *     hd = true
 * )
 * result.standard ... // 标准版 Bitmap
 * sdk.close()
 * ```
 */
class IDPhotoSDK @Throws(OrtException::class, IOException::class) private constructor(ctx: Context) : Closeable {

    /**
     * Built once in the constructor and shared by every method. Its construction is why the
     * constructor declares OrtException and IOException.
     */
    private val pipeline = Pipeline(ctx)

    /** 完整证件照生成。 */
    @JvmOverloads
    @Throws(OrtException::class, IOException::class)
    fun idphoto(
        inputImage: Bitmap,
        height: Int = 413,
        width: Int = 295,
        humanMattingModel: String = "hivision_modnet",
        faceDetectModel: String = "mtcnn",
        hd: Boolean = true,
        dpi: Int = 300,
        faceAlign: Boolean = false,
        headMeasureRatio: Float = 0.2f,
        headHeightRatio: Float = 0.35f,
        topDistanceMax: Float = 0.08f,
        topDistanceMin: Float = 0.06f,
        whiteningStrength: Int = 0,
        brightnessStrength: Float = 0f,
        contrastStrength: Float = 0f,
        sharpenStrength: Float = 0f,
        saturationStrength: Float = 0f,
    ): IDPhotoResult {
        // Model names only trigger a log warning. Processing goes on through the same pipeline
        // whatever names are passed.
        warnUnsupportedModel(humanMattingModel, faceDetectModel)
        // A null from full becomes a failed IDPhotoResult with this fixed message rather than an
        // exception.
        val adjusted = pipeline.full(
            inputImage,
            height,
            width,
            headMeasureRatio,
            headHeightRatio,
            topDistanceMax,
            topDistanceMin,
            whiteningStrength,
            brightnessStrength,
            contrastStrength,
            sharpenStrength,
            saturationStrength,
        ) ?: return IDPhotoResult(
            success = false,
            errorMessage = "Expected exactly 1 face",
        )
        // The pipeline always builds the HD image. The hd flag only decides whether it is handed
        // back. The face box is copied field by field into the public FaceRect.
        return IDPhotoResult(
            success = true,
            standard = adjusted.standard,
            hd = if (hd) adjusted.hd else null,
            matting = adjusted.matting,
            facePosition = FaceRect(adjusted.face.x, adjusted.face.y, adjusted.face.w, adjusted.face.h),
        )
    }

    /** 仅抠图。 */
    @JvmOverloads
    @Throws(OrtException::class)
    fun humanMatting(
        inputImage: Bitmap,
        humanMattingModel: String = "hivision_modnet",
        dpi: Int = 300,
    ): MattingResult {
        warnUnsupportedModel(humanMattingModel, null)
        // Success is always reported here. Inference errors reach the caller as OrtException
        // instead.
        val matting = pipeline.matting(inputImage)
        return MattingResult(
            status = true,
            image = matting,
        )
    }

    /** 把输入图合成到指定颜色与渲染方式的背景上。 */
    @JvmOverloads
    fun addBackground(
        inputImage: Bitmap,
        colorHex: String = "000000",
        render: BackgroundRender = BackgroundRender.PURE_COLOR,
        dpi: Int = 300,
    ): Bitmap {
        // The default "000000" yields the colour for plain black, which is then used by whichever
        // render mode is selected.
        val color = ImageUtils.parseHexColor(colorHex)
        // The when covers every BackgroundRender value with no else branch, so a new enum value
        // will not compile until it gets a branch here.
        return when (render) {
            BackgroundRender.PURE_COLOR -> ImageUtils.compositeOnColor(inputImage, color)
            BackgroundRender.UPDOWN_GRADIENT -> ImageUtils.compositeUpDownGradient(inputImage, color)
            BackgroundRender.CENTER_GRADIENT -> ImageUtils.compositeCenterGradient(inputImage, color)
        }
    }

    /** 仅证件照排版：把现有生成照排列到给定纸张尺寸上。 */
    @JvmOverloads
    fun generateLayoutPhotos(
        inputImage: Bitmap,
        height: Int = 413,
        width: Int = 295,
        paperSize: PaperSize = PaperSize.SIX_INCH,
        cropLine: Boolean = false,
        dpi: Int = 300,
    ): LayoutResult {
        // compose returns both the sheet bitmap and the placement plan. photosPerSheet counts the
        // plan's positions, and the reported sheet size is taken from paperSize.
        val (layout, plan) = LayoutComposer.compose(
            inputImage,
            height,
            width,
            paperSize.widthPx,
            paperSize.heightPx,
            cropLine,
        )
        return LayoutResult(
            status = true,
            image = layout,
            paperSize = paperSize,
            layoutWidth = paperSize.widthPx,
            layoutHeight = paperSize.heightPx,
            photoCount = plan.positions.size,
        )
    }

    /**
     * 在已处理的输入图上重新生成证件照。
     *
     * 与 [idphoto] 的区别：不做抠图，结果中不含抠图。
     */
    @JvmOverloads
    fun idphotoCrop(
        inputImage: Bitmap,
        height: Int = 413,
        width: Int = 295,
        faceDetectModel: String = "mtcnn",
        hd: Boolean = true,
        dpi: Int = 300,
        headMeasureRatio: Float = 0.2f,
        headHeightRatio: Float = 0.35f,
        topDistanceMax: Float = 0.08f,
        topDistanceMin: Float = 0.06f,
    ): IDPhotoResult {
        warnUnsupportedModel(null, faceDetectModel)
        // adjustExisting works on the image as given, without matting, so the matting field of the
        // result keeps its default.
        val adjusted = pipeline.adjustExisting(
            inputImage,
            height,
            width,
            headMeasureRatio,
            headHeightRatio,
            topDistanceMax,
            topDistanceMin,
        ) ?: return IDPhotoResult(
            success = false,
            errorMessage = "Expected exactly 1 face",
        )
        return IDPhotoResult(
            success = true,
            standard = adjusted.standard,
            hd = if (hd) adjusted.hd else null,
            facePosition = FaceRect(adjusted.face.x, adjusted.face.y, adjusted.face.w, adjusted.face.h),
        )
    }

    /** 检测所有人脸；始终使用 MTCNN。 */
    @JvmOverloads
    fun detectFaces(
        inputImage: Bitmap,
        faceDetectModel: String = "mtcnn",
        returnLandmarks: Boolean = true,
        returnAttributes: Boolean = false,
    ): FaceDetectionResult {
        warnUnsupportedModel(null, faceDetectModel)
        // The area ratio uses the bitmap returned by the pipeline, not the input. Face coordinates
        // refer to that bitmap.
        val (bitmap, faces) = pipeline.detectAllFaces(inputImage)
        val imgArea = (bitmap.width * bitmap.height).toFloat()
        val list = faces.map { f ->
            toPublicFace(f, imgArea, returnLandmarks)
        }
        // An empty list gives success false with a message, not an exception.
        return FaceDetectionResult(
            status = list.isNotEmpty(),
            faceCount = list.size,
            faces = list,
            modelUsed = "mtcnn",
            msg = if (list.isEmpty()) "no face detected" else null,
        )
    }

    override fun close() = pipeline.close()

    /**
     * Turns a float MTCNN box into integer pixel values. Both the width and the centre are
     * truncated.
     */
    private fun toPublicFace(f: Mtcnn.Face, imgArea: Float, includeLandmarks: Boolean): Face {
        val w = (f.x2 - f.x1).toInt()
        val h = (f.y2 - f.y1).toInt()
        // The clamp stops an inverted box from giving a negative area, as when exactly one side is
        // reversed.
        val area = (w * h).coerceAtLeast(0)
        // Example: x1 = 10.7 and x2 = 110.2 give w = 99, so cx = 10 + 49 = 59, because of integer
        // division.
        val cx = f.x1.toInt() + w / 2
        val cy = f.y1.toInt() + h / 2
        // Face area as a percentage of the image, capped at 100. Example: a 100×100 face in a
        // 1000×1000 image gives 10000 / 1000000 × 100 = 1.
        val ratio = (area / imgArea * 100f).coerceAtMost(100f)
        val lm = f.landmarks
        // 两眼连线相对水平方向的倾角（度）
        val roll = lm?.let {
            // Indices 0–4 hold x values and 5–9 hold y values, with the eyes at 0/5 and 1/6.
            // Example: a right eye 10 px lower and 100 px further right gives atan2(10, 100) ≈
            // 5.7°. Without landmarks the angle is 0.
            Math.toDegrees(Math.atan2((it[6] - it[5]).toDouble(), (it[1] - it[0]).toDouble())).toFloat()
        } ?: 0f
        // Landmarks are filled in only when the caller asks for them and the detector produced
        // them.
        val landmarks = if (includeLandmarks && lm != null) {
            FaceLandmarks(
                leftEye = Pair(lm[0].toInt(), lm[5].toInt()),
                rightEye = Pair(lm[1].toInt(), lm[6].toInt()),
                nose = Pair(lm[2].toInt(), lm[7].toInt()),
                leftMouth = Pair(lm[3].toInt(), lm[8].toInt()),
                rightMouth = Pair(lm[4].toInt(), lm[9].toInt()),
            )
        } else null
        return Face(
            rectangle = FaceRect(f.x1.toInt(), f.y1.toInt(), w, h),
            centerX = cx, centerY = cy,
            area = area,
            confidence = ratio,
            rollAngle = roll,
            landmarks = landmarks,
        )
    }

    companion object {
        private const val TAG = "IDPhotoSDK"

        /**
         * Passing applicationContext means the SDK does not keep a reference to the caller's
         * activity or other short-lived context.
         */
        @JvmStatic
        @Throws(OrtException::class, IOException::class)
        fun create(context: Context): IDPhotoSDK = IDPhotoSDK(context.applicationContext)

        private fun warnUnsupportedModel(matting: String?, face: String?) {
            // Exactly two matting names pass without a warning. A null argument means that kind of
            // model is not checked.
            if (matting != null && matting != "hivision_modnet" && matting != "modnet_photographic_portrait_matting") {
                Log.w(TAG, "humanMattingModel='$matting' not supported on-device, falling back to hivision_modnet")
            }
            if (face != null && face != "mtcnn") {
                Log.w(TAG, "faceDetectModel='$face' not supported on-device, falling back to mtcnn")
            }
        }
    }
}
