/*
 * Lists print paper sizes with display labels and landscape pixel dimensions, looked up by label.
 */
package com.mivania.idphoto.sdk

enum class PaperSize(
    val displayName: String,
    val widthPx: Int,
    val heightPx: Int
) {
    SIX_INCH("6 inch", 1795, 1205),  // 6"
    FIVE_INCH("5 inch", 1500, 1051), // 5"
    A4("A4", 3508, 2479),       // A4 canvas.
    R3("3R", 1500, 1051),       // Same size as 5".
    R4("4R", 1795, 1205);       // Same size as 6"

    companion object {
        fun fromName(name: String): PaperSize {
            // Matches the exact label, so "3R" gives R3; any unmatched name, including a case
            // difference, falls back to SIX_INCH.
            return values().firstOrNull { it.displayName == name } ?: SIX_INCH
        }
    }
}
