/*
 * Holds a template query by category ids with cursor paging; lint checks that limit is between 1
 * and 100, but nothing enforces the range at run time.
 */
package app.api.model

import androidx.annotation.IntRange
import com.google.gson.annotations.SerializedName

data class TemplateQuery(
    @SerializedName("category_ids")
    val categoryIds: List<Int>,
    @SerializedName("limit")
    @IntRange(from = 1, to = 100)
    val limit: Int,
    @SerializedName("cursor")
    val cursor: String?
)
