package com.ai.photoart.fx.model

import com.google.gson.annotations.SerializedName

data class TriggerConfig(
    @SerializedName("trigger")
    val trigger: List<String>?,
    @SerializedName("triggerMode")
    val triggerMode: String?,
    @SerializedName("level")
    val level: Int = 0
)
