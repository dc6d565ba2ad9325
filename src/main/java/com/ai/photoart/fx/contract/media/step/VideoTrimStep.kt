/*
 * Defines the video trim step of the chain as one parcelable singleton. Its Input carries a video
 * Uri, a VideoTrimConfig and a business type, and its Output carries the trimmed video path and
 * the business type. The step names VideoTrimActivity as its screen and reports its input and
 * output classes. afterVideoSelect pairs the step with a VideoSelectToTrimTransition so that it
 * can follow VideoSelectStep.
 */
package com.ai.photoart.fx.contract.media.step

import android.net.Uri
import annotations.EntryPoint
import com.ai.photoart.fx.contract.chain.ChainData
import com.ai.photoart.fx.contract.chain.ChainSegment
import com.ai.photoart.fx.contract.chain.ChainStep
import com.ai.photoart.fx.contract.media.capability.VideoSourceProvider
import com.ai.photoart.fx.contract.media.config.VideoTrimConfig
import com.ai.photoart.fx.contract.media.transition.VideoSelectToTrimTransition
import com.ai.photoart.fx.ui.custom.basic.VideoTrimActivity
import kotlinx.parcelize.Parcelize

/**
 * 视频剪切 Step
 *
 * 使用EntryPoint允许外部配置
 */
@Parcelize
object VideoTrimStep : ChainStep<VideoTrimStep.Input, VideoTrimStep.Output>() {

  /**
   * 视频剪切输入
   */
  @Parcelize
  data class Input(
    val videoUri: Uri,
    val config: VideoTrimConfig,
    val businessType: String
  ) : ChainData

  /**
   * 视频剪切输出
   */
  @Parcelize
  data class Output(
    override val videoPath: String,
    val businessType: String
  ) : VideoSourceProvider

  /**
   * VideoTrimActivity is the screen that this step opens.
   */
  override fun targetActivityClass(): Class<VideoTrimActivity> = VideoTrimActivity::class.java

  /**
   * The Input and Output types are returned as Class objects because generic type arguments are
   * erased at runtime.
   */
  override fun inputClass(): Class<Input> = Input::class.java

  override fun outputClass(): Class<Output> = Output::class.java

  /**
   * EntryPoint: 在VideoSelectStep之后接入视频剪切
   *
   * @param config 视频剪切配置（必需）
   */
  @JvmStatic
  @EntryPoint
  fun afterVideoSelect(config: VideoTrimConfig):
      ChainSegment<VideoSelectStep.Output, Input, Output> {
    // The config is held by the transition rather than carried in VideoSelectStep.Output, and
    // this@VideoTrimStep is the singleton object itself.
    return ChainSegment(
      transition = VideoSelectToTrimTransition(config),
      step = this@VideoTrimStep
    )
  }
}
