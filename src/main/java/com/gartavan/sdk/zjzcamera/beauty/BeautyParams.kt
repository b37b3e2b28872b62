/*
 * Describes one set of beauty settings as an immutable value whose constructor rejects any
 * out-of-range field, so every existing instance is within bounds. Callers read the fields
 * directly. They can test isNoOp to skip processing when nothing would change, or pick one of the
 * companion presets, which pass through the same checks.
 */
package com.gartavan.sdk.zjzcamera.beauty

/**
 * 美颜参数。各字段的取值范围见 init 中的校验；全部为默认值时不产生任何效果（见 [isNoOp]）。
 */
data class BeautyParams(
    /** 磨皮。0=关，1=最强。 */
    val smooth: Float = 0f,
    /** 美白。0=关，1=最强。 */
    val whiten: Float = 0f,

    /** 曝光补偿。-1~1，0=不调整。 */
    val exposure: Float = 0f,
    /** 对比度。0~2，默认 1。 */
    val contrast: Float = 1f,
    /** 饱和度。0~2，默认 1。 */
    val saturation: Float = 1f,

    /** 瘦脸。-1~1，0=关。 */
    val thinFace: Float = 0f,
    /** 大眼。-1~1，0=关。 */
    val bigEye: Float = 0f,
    /** 窄鼻。-1~1，0=关。 */
    val noseShrink: Float = 0f,
    /** 下巴收短。-1~1，0=关。 */
    val chinShorten: Float = 0f,
    /** 太阳穴（颞部）变窄。-1~1，0=关。 */
    val templeNarrow: Float = 0f,
    /** 颧骨变窄。-1~1，0=关。 */
    val cheekboneNarrow: Float = 0f,
    /** 额头收短。-1~1，0=关。 */
    val foreheadShorten: Float = 0f,
    /** 头部缩小。0~1，0=关。 */
    val smallHead: Float = 0f,

    /**
     * 头部缩小使用的填充色，ARGB，默认白色 0xFFFFFFFF。
     */
    val smallHeadFillColor: Int = 0xFFFFFFFF.toInt(),
) {
    /**
     * Every range is inclusive, and a failed require throws IllegalArgumentException. copy() also
     * runs the constructor, so copies are checked too. NaN fails every range test because its
     * comparisons are false. smallHeadFillColor has no check.
     */
    init {
        require(smooth in 0f..1f) { "smooth out of range: $smooth" }
        require(whiten in 0f..1f) { "whiten out of range: $whiten" }
        require(exposure in -1f..1f) { "exposure out of range: $exposure" }
        require(contrast in 0f..2f) { "contrast out of range: $contrast" }
        require(saturation in 0f..2f) { "saturation out of range: $saturation" }
        // The face-shape fields accept signed values from -1 to 1, while smallHead only accepts 0
        // to 1.
        require(thinFace in -1f..1f) { "thinFace out of range: $thinFace" }
        require(bigEye in -1f..1f) { "bigEye out of range: $bigEye" }
        require(noseShrink in -1f..1f) { "noseShrink out of range: $noseShrink" }
        require(chinShorten in -1f..1f) { "chinShorten out of range: $chinShorten" }
        require(templeNarrow in -1f..1f) { "templeNarrow out of range: $templeNarrow" }
        require(cheekboneNarrow in -1f..1f) { "cheekboneNarrow out of range: $cheekboneNarrow" }
        require(foreheadShorten in -1f..1f) { "foreheadShorten out of range: $foreheadShorten" }
        require(smallHead in 0f..1f) { "smallHead out of range: $smallHead" }
    }

    /**
     * Uses exact float equality, so contrast = 1.0001f already makes this false, while -0f still
     * equals 0f. smallHeadFillColor is not consulted here.
     */
    val isNoOp: Boolean
        get() = smooth == 0f && whiten == 0f && exposure == 0f &&
            contrast == 1f && saturation == 1f &&
            thinFace == 0f && bigEye == 0f && noseShrink == 0f &&
            chinShorten == 0f && templeNarrow == 0f &&
            cheekboneNarrow == 0f && foreheadShorten == 0f &&
            smallHead == 0f

    companion object {
        /** 关闭美颜：全部为默认值。 */
        @JvmField
        val OFF = BeautyParams()

        /** 轻度美颜。 */
        @JvmField
        val MILD = BeautyParams(smooth = 0.25f, whiten = 0.15f)

        /** 自然美颜。 */
        @JvmField
        val NATURAL = BeautyParams(smooth = 0.4f, whiten = 0.25f, exposure = 0.04f)

        /** 明显美颜。 */
        @JvmField
        val STRONG = BeautyParams(smooth = 0.55f, whiten = 0.35f, exposure = 0.06f, saturation = 1.05f)
    }
}
