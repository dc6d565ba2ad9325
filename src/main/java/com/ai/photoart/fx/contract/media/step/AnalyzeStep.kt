/*
 * Runs face-data extraction for a photo as a chain step that opens AnalysisFaceActivity, with a
 * synchronous shortcut tried first. getSynchronousResult checks whether the config allows the
 * shortcut and scans the cached facial features for one with the same photo path; on a hit it
 * stores that feature and returns an Output without opening the activity. The afterCrop and
 * afterPicker factories pair the step with a transition that carries the AnalyzeConfig.
 * extractConfig reads that config back from a builder node. Output passes the photo path and
 * business type through.
 */
package com.ai.photoart.fx.contract.media.step

import android.content.Context
import androidx.activity.result.contract.ActivityResultContract
import com.ai.photoart.fx.contract.chain.ChainBuilderNode
import com.ai.photoart.fx.contract.chain.ChainData
import com.ai.photoart.fx.contract.chain.ChainSegment
import com.ai.photoart.fx.contract.chain.ChainStep
import com.ai.photoart.fx.contract.media.capability.PhotoSourceProvider
import com.ai.photoart.fx.contract.media.config.AnalyzeConfig
import com.ai.photoart.fx.contract.media.transition.AnalyzeTransition
import com.ai.photoart.fx.contract.media.transition.CropToAnalyzeTransition
import com.ai.photoart.fx.contract.media.transition.PickerToAnalyzeTransition
import com.ai.photoart.fx.settings.AppSettings
import com.ai.photoart.fx.ui.camera.AnalysisFaceActivity
import kotlinx.parcelize.Parcelize

/**
 * 脸部数据提取管理 Step
 *
 * 使用方式：
 * AnalyzeStep.afterPicker(config)
 * AnalyzeStep.afterCrop(config)
 *
 * @see AnalyzeConfig.allowFaceCacheShortCircuit
 */
@Parcelize
object AnalyzeStep : ChainStep<AnalyzeStep.Input, AnalyzeStep.Output>() {

    /**
     * 短路快速通道
     *
     * 1. 如果使用的业务配置中允许短路
     * 2. 并且该照片有关联到脸部数据
     * 那么直接赋值脸部数据，返回成功
     */
    override fun getSynchronousResult(ctx: Context, input: Input): ActivityResultContract.SynchronousResult<Output>? {
        // 如果该业务配置中标记不进行快速通道短路提取数据，则跳过
        if (!input.config.allowFaceCacheShortCircuit) return null

        // 查找缓存中是否有当前照片的对应的脸部数据
        val allFeatures = AppSettings.getFacialFeatures(ctx)
        // Paths are compared by exact string equality, and the loop returns on the first match, so
        // any later duplicate entries for the same path are ignored.
        for (feature in allFeatures) {
            // 如果找到，则存入该数据，直接成功
            if (input.photoPath == feature.photoPath) {
                // The matched cached entry is saved through the settings instance before the
                // result is returned, so the shortcut's success comes with that feature stored.
                AppSettings.getInstance().saveFacialFeature(ctx, feature)

                // The path and business type are copied from the input unchanged, the same as a
                // normal result from this step.
                return ActivityResultContract.SynchronousResult(Output(input.photoPath, input.businessType))
            }
        }
        // An empty cache or no matching path returns null, which under ActivityResultContract
        // means the activity is launched to analyse the photo.
        return null
    }

    // region Segments

    @JvmStatic
    fun afterCrop(config: AnalyzeConfig): ChainSegment<CropStep.Output, Input, Output> =
        ChainSegment(CropToAnalyzeTransition(config), AnalyzeStep)

    @JvmStatic
    fun afterPicker(config: AnalyzeConfig): ChainSegment<PickerOutput, Input, Output> =
        ChainSegment(PickerToAnalyzeTransition(config), AnalyzeStep)

    /**
     * 若该节点为本 Step，取出其过渡中的配置
     */
    @JvmStatic
    fun extractConfig(node: ChainBuilderNode): AnalyzeConfig? {
        // This is an identity check against this singleton object, so nodes built for any other
        // step give null.
        if (node.step !== AnalyzeStep) return null
        // Null is also returned when the node's transition is not an AnalyzeTransition.
        return (node.transition as? AnalyzeTransition)?.config
    }

    // endregion Segments

    // region Base

    override fun inputClass(): Class<Input> = Input::class.java

    override fun outputClass(): Class<Output> = Output::class.java

    override fun targetActivityClass(): Class<AnalysisFaceActivity> = AnalysisFaceActivity::class.java

    // endregion Base

    // region Input

    @Parcelize
    data class Input(
        val photoPath: String, val config: AnalyzeConfig, val businessType: String,
    ) : ChainData

    // endregion Input

    // region Output

    @Parcelize
    data class Output(
        override val photoPath: String,
        val businessType: String,
    ) : PhotoSourceProvider

    // endregion Output

}
