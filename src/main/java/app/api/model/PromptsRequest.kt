/*
 * Gson body carrying a nullable prompt list, exposed to Java as getPromptList.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class PromptsRequest(
    @SerializedName("prompts")
    @get:JvmName("getPromptList") val prompts: List<String>? = null
)
