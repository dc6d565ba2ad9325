/*
 * Gson-mapped trigger settings whose JSON keys match the property names, while Java callers use
 * the renamed getters.
 */
package com.ai.photoart.fx.model

import com.google.gson.annotations.SerializedName

data class TriggerConfig(
    @SerializedName("trigger")
    @get:JvmName("getTriggers")
    val trigger: List<String>?,
    @SerializedName("triggerMode")
    @get:JvmName("getMode")
    val triggerMode: String?,
    @SerializedName("level")
    @get:JvmName("getLevelValue")
    val level: Int = 0
)
