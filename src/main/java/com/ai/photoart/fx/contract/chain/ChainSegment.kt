package com.ai.photoart.fx.contract.chain

import com.ai.photoart.fx.StringDecoder

/**
 * 链中的一段：先执行 [transition]，再由 [step] 处理其输出。
 *
 * 类型参数：[PrevCap] 是上一步的输出，[I] 是本步的输入，[O] 是本步的输出。
 */
data class ChainSegment<PrevCap : ChainData, I : ChainData, O : ChainData>(
    val transition: ChainTransition<PrevCap, I>,
    val step: ChainStep<I, O>
){
    /**
     * Output joins decoded text with the transition and then the step, in the same order they run.
     */
    override fun toString() = StringDecoder.decode("", "") + transition + StringDecoder.decode("", "") + step + ")"
}
