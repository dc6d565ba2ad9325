/*
 * Immutable width and height pair whose long and short sides are recomputed on each access, with a
 * toString made of decoded text, both numbers and a closing parenthesis.
 */
package com.ai.photoart.fx.material.limits

import com.ai.photoart.fx.StringDecoder

data class PixelSize(
    val widthPx: Int,
    val heightPx: Int
) {
    val longSidePx: Int
        get() = maxOf(widthPx, heightPx)

    val shortSidePx: Int
        get() = minOf(widthPx, heightPx)

    override fun toString(): String {
        return buildString {
            append(StringDecoder.decode("", ""))
            append(widthPx)
            append(StringDecoder.decode("", ""))
            append(heightPx)
            append(")")
        }
    }
}
