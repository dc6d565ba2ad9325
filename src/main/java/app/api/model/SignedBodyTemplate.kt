/*
 * Pairs a body template id with a sign URL, both declared as non-null strings.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class SignedBodyTemplate(
    @SerializedName("body_template_id") val bodyTemplateId: String,
    @SerializedName("sign_url") val signUrl: String,
)
