/*
 * Maps integer codes to background render modes.
 */
package com.mivania.idphoto.sdk

enum class BackgroundRender(val raw: Int) {
    PURE_COLOR(0),
    UPDOWN_GRADIENT(1),
    CENTER_GRADIENT(2);

    companion object {
        /**
         * Any unmatched code, such as 7, falls back to PURE_COLOR.
         */
        fun fromInt(value: Int) = values().firstOrNull { it.raw == value } ?: PURE_COLOR
    }
}
