/*
 * Converts an AudioSelectStep.Output into an AudioTrimStep.Input, so that audio trimming can
 * follow audio selection. The trim config is fixed when the transition is built, while audioUri
 * and businessType are copied from the previous output. The two class methods report the types on
 * each side of this link.
 */
package com.ai.photoart.fx.contract.media.transition

import com.ai.photoart.fx.contract.chain.ChainTransition
import com.ai.photoart.fx.contract.media.config.AudioTrimConfig
import com.ai.photoart.fx.contract.media.step.AudioSelectStep
import com.ai.photoart.fx.contract.media.step.AudioTrimStep
import kotlinx.parcelize.Parcelize

/**
 * AudioSelectStep.Output -> AudioTrimStep.Input 的转换
 *
 * 配置由构造参数提供，不需要从 Output 传递
 */
@Parcelize
data class AudioSelectToTrimTransition(
  override val config: AudioTrimConfig,
) : ChainTransition<AudioSelectStep.Output, AudioTrimStep.Input>(), TrimTransition {

  override fun transform(previousOutput: AudioSelectStep.Output): AudioTrimStep.Input {
    // Each call builds a new input, and every input shares the same config instance held by this
    // transition.
    return AudioTrimStep.Input(
      audioUri = previousOutput.audioUri,
      config = config,
      businessType = previousOutput.businessType
    )
  }

  /**
   * 下一个节点的输入类型
   */
  override fun nextInputClass(): Class<AudioTrimStep.Input> {
    return AudioTrimStep.Input::class.java
  }

  /**
   * 前一个节点的输出类型
   */
  override fun previousOutputClass(): Class<AudioSelectStep.Output> {
    return AudioSelectStep.Output::class.java
  }
}
