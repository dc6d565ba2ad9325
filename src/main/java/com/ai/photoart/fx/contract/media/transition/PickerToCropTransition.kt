/*
 * Turns a picker's output into the crop step's input, held as Parcelable chain data.
 */
package com.ai.photoart.fx.contract.media.transition

import com.ai.photoart.fx.contract.chain.ChainTransition
import com.ai.photoart.fx.contract.media.config.CropConfig
import com.ai.photoart.fx.contract.media.step.CropStep
import com.ai.photoart.fx.contract.media.step.PickerOutput
import kotlinx.parcelize.Parcelize

/**
 * PickerOutput -> CropStep.Input 的转换
 *
 * 配置由构造参数提供
 */
@Parcelize
data class PickerToCropTransition(
  override val config: CropConfig,
) : ChainTransition<PickerOutput, CropStep.Input>(), CropTransition {

  override fun transform(previousOutput: PickerOutput): CropStep.Input {
    // The path and business type come from the picked output and the config from this transition,
    // so every photo passed through one instance gets the same crop config.
    return CropStep.Input(
      photoPath = previousOutput.photoPath,
      config = config,
      businessType = previousOutput.businessType
    )
  }

  /**
   * Class objects for the generic types, which erasure hides at runtime.
   */
  override fun nextInputClass(): Class<CropStep.Input> = CropStep.Input::class.java

  override fun previousOutputClass(): Class<PickerOutput> = PickerOutput::class.java
}
