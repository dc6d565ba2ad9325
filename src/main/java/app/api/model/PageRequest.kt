/*
 * Holds the paging request for one page; lint checks that limit is between 1 and 50, but nothing
 * enforces it at run time.
 */
package app.api.model

import androidx.annotation.IntRange
import com.google.gson.annotations.SerializedName

data class PageRequest(
    @SerializedName("limit")
    @IntRange(from = 1, to = 50)
    val limit: Int,
    @SerializedName("cursor")
    val cursor: String?
)
