/*
 * A Gson-mapped model choice from a business's extra config. Absent fields keep their defaults
 * (null, and 0 for status), and modelId simply returns model.
 */
package app.config

import com.google.gson.annotations.SerializedName

/**
 * One model a generation business offers (a list of these comes in the business's extra config);
 * status 0 marks a usable option.
 */
data class ModelOption(
    @SerializedName("model")
    val model: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("status")
    val status: Int = 0,

    @SerializedName("options")
    val options: GenerationOptions? = null,
) {
    val modelId: String?
        get() = model
}
