/*
 * Defines a chain step that opens AudioSelectActivity. Its Input holds a business type and an
 * AudioSelectConfig, which defaults to the unconstrained config. Its Output returns the chosen
 * audio Uri with the same business type.
 */
package com.ai.photoart.fx.contract.media.step

import android.net.Uri
import com.ai.photoart.fx.contract.chain.ChainData
import com.ai.photoart.fx.contract.chain.ChainStep
import com.ai.photoart.fx.contract.media.config.AudioSelectConfig
import com.ai.photoart.fx.ui.custom.basic.AudioSelectActivity
import kotlinx.parcelize.Parcelize

/**
 * 音频选择 Step
 */
@Parcelize
object AudioSelectStep : ChainStep<AudioSelectStep.Input, AudioSelectStep.Output>() {

    override fun inputClass(): Class<Input> = Input::class.java

    override fun outputClass(): Class<Output> = Output::class.java

    override fun targetActivityClass(): Class<AudioSelectActivity> = AudioSelectActivity::class.java

    @Parcelize
    data class Input @JvmOverloads constructor(
        val businessType: String,
        val config: AudioSelectConfig = AudioSelectConfig.unconstrained(),
    ) : ChainData

    @Parcelize
    data class Output(
        val audioUri: Uri,
        val businessType: String,
    ) : ChainData
}
