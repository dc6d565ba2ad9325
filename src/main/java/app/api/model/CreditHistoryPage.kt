/*
 * Holds one page of credit records, plus the cursor and the hasMore flag for paging.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class CreditHistoryPage(
    @SerializedName("list")
    val list: List<CreditRecord>?,
    @SerializedName("next_cursor")
    val nextCursor: String?,
    @SerializedName("has_more")
    val hasMore: Boolean = false
)
