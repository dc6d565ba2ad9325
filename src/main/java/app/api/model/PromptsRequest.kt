package app.api.model

import com.google.gson.annotations.SerializedName

data class PromptsRequest(
    @SerializedName("prompts")
    val prompts: List<String>? = null
)
