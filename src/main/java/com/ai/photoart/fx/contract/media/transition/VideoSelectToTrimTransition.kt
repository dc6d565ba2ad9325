/*
 * Turns a chosen video into the video trim step's input, held as Parcelable chain data.
 */
package com.ai.photoart.fx.contract.media.transition

import com.ai.photoart.fx.contract.chain.ChainTransition
import com.ai.photoart.fx.contract.media.config.VideoTrimConfig
import com.ai.photoart.fx.contract.media.step.VideoSelectStep
import com.ai.photoart.fx.contract.media.step.VideoTrimStep
import kotlinx.parcelize.Parcelize

/**
 * VideoSelectStep.Output -> VideoTrimStep.Input 的转换
 *
 * 配置由构造参数提供，不需要从 Output 传递
 */
@Parcelize
data class VideoSelectToTrimTransition(
  override val config: VideoTrimConfig,
) : ChainTransition<VideoSelectStep.Output, VideoTrimStep.Input>(), TrimTransition {

  override fun transform(previousOutput: VideoSelectStep.Output): VideoTrimStep.Input {
    // The video URI and business type are carried over untouched; only the trim config is added,
    // and it is the same for every video passed through this instance.
    return VideoTrimStep.Input(
      videoUri = previousOutput.videoUri,
      config = config,
      businessType = previousOutput.businessType
    )
  }

  /**
   * These report at runtime the input and output classes that the generic parameters name.
   */
  override fun nextInputClass(): Class<VideoTrimStep.Input> = VideoTrimStep.Input::class.java

  override fun previousOutputClass(): Class<VideoSelectStep.Output> = VideoSelectStep.Output::class.java
}
