/*
 * Converts a CropStep.Output into an AnalyzeStep.Input, so that analysis runs on the cropped
 * photo. The photo path and business type come from the crop output, and the AnalyzeConfig comes
 * from the constructor. The class methods report the types this link joins.
 */
package com.ai.photoart.fx.contract.media.transition

import com.ai.photoart.fx.contract.chain.ChainTransition
import com.ai.photoart.fx.contract.media.config.AnalyzeConfig
import com.ai.photoart.fx.contract.media.step.AnalyzeStep
import com.ai.photoart.fx.contract.media.step.CropStep
import kotlinx.parcelize.Parcelize

/**
 * CropStep.Output -> AnalyzeStep.Input 的具体转换
 *
 * 配置由构造参数提供，不需要从 Output 传递
 */
@Parcelize
data class CropToAnalyzeTransition(
  override val config: AnalyzeConfig,
) : ChainTransition<CropStep.Output, AnalyzeStep.Input>(), AnalyzeTransition {

  /**
   * 执行转换：从 Output 中提取数据，结合配置，创建下一个 Input
   */
  override fun transform(previousOutput: CropStep.Output): AnalyzeStep.Input {
    // The arguments are positional, so their order must match the AnalyzeStep.Input constructor:
    // photo path, config, business type.
    return AnalyzeStep.Input(
      previousOutput.photoPath,
      config,
      previousOutput.businessType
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
  override fun previousOutputClass(): Class<CropStep.Output> {
    return CropStep.Output::class.java
  }
}
