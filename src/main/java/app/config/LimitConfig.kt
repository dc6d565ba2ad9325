/*
 * Wraps an optional JSON item list, read as empty when absent. Two configs match when any item
 * appears in both; a null other or an empty list never matches.
 */
package app.config

import com.google.gson.annotations.SerializedName

/**
 * Limit a recommend sets in its extra config: the items it belongs with. Two configs match when
 * they share an item.
 */
data class LimitConfig(
    @SerializedName("item_list")
    private val items: List<String>? = null,
) {
    val itemList: List<String>
        get() = items ?: emptyList()

    fun matchesItem(other: LimitConfig?): Boolean {
        return other != null && other.itemList.any { it in itemList }
    }
}
