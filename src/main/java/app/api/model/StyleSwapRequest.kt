/*
 * Gson serializes a style swap request in which the style id and both image ids are required,
 * while the per-image style ids, aspect ratio, resolution and duration may be null.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class StyleSwapRequest(
    @SerializedName("style_id") val styleId: String,
    @SerializedName("male_image_id") val maleImageId: String,
    @SerializedName("female_image_id") val femaleImageId: String,
    @SerializedName("male_style_id") val maleStyleId: String?,
    @SerializedName("female_style_id") val femaleStyleId: String?,
    @SerializedName("aspect_ratio") val aspectRatio: String?,
    @SerializedName("resolution") val resolution: String?,
    @SerializedName("duration") val duration: Int?,
)
