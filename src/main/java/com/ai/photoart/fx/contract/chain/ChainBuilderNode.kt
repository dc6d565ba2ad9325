/*
 * Parcelable record that keeps one chain step together with an optional transition; toString wraps
 * both in decoded text, and a null transition prints as "null".
 */
package com.ai.photoart.fx.contract.chain

import com.ai.photoart.fx.StringDecoder

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

/**
 * [步骤 + 流转方式]；同时保留两者，流转方式可为 `null`。
 */
@Keep
@Parcelize
data class ChainBuilderNode(
    val step: ChainStep<*, *>,
    val transition: ChainTransition<*, *>?
) : ChainData {
    override fun toString() = StringDecoder.decode("", "") + step + StringDecoder.decode("", "") + transition + ")"
}
