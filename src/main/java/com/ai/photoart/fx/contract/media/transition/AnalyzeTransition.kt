/*
 * Lets callers read an analyze transition's config without knowing its concrete class.
 */
package com.ai.photoart.fx.contract.media.transition

import com.ai.photoart.fx.contract.media.config.AnalyzeConfig

/**
 * 流向 AnalyzeStep 的转换，携带分析配置。
 */
interface AnalyzeTransition {
    val config: AnalyzeConfig
}
