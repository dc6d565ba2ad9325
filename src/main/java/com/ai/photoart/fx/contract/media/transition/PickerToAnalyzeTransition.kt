/*
 * Converts any PickerOutput into an AnalyzeStep.Input, so that analysis can follow a picker step.
 * It reuses the picker's photo path and business type, and it takes the AnalyzeConfig from its
 * constructor.
 */
package com.ai.photoart.fx.contract.media.transition

import com.ai.photoart.fx.contract.chain.ChainTransition
import com.ai.photoart.fx.contract.media.config.AnalyzeConfig
import com.ai.photoart.fx.contract.media.step.AnalyzeStep
import com.ai.photoart.fx.contract.media.step.PickerOutput
import kotlinx.parcelize.Parcelize

/**
 * PickerOutput -> AnalyzeStep.Input 的转换
 *
 * 配置由构造参数提供
 */
@Parcelize
data class PickerToAnalyzeTransition(
  override val config: AnalyzeConfig,
) : ChainTransition<PickerOutput, AnalyzeStep.Input>(), AnalyzeTransition {

  override fun transform(previousOutput: PickerOutput): AnalyzeStep.Input {
    // Only photoPath and businessType are read from the previous output, so any PickerOutput
    // implementation can feed this transition.
    return AnalyzeStep.Input(
      photoPath = previousOutput.photoPath,
      config = config,
      businessType = previousOutput.businessType
    )
  }

  /**
   * 下一个节点的输入类型
   */
  override fun nextInputClass(): Class<AnalyzeStep.Input> {
    return AnalyzeStep.Input::class.java
  }

  /**
   * 前一个节点的输出类型
   */
  override fun previousOutputClass(): Class<PickerOutput> {
    return PickerOutput::class.java
  }
}
