package app.api.model

import com.google.gson.annotations.SerializedName

data class SignedBodyTemplate(
    @SerializedName("body_template_id") @get:JvmName("getBodyTemplateIdValue") val bodyTemplateId: String,
    @SerializedName("sign_url") @get:JvmName("getSignUrlValue") val signUrl: String,
)
