/*
 * Parses one credit ledger entry from JSON and turns it into the database CreditHistory entity.
 */
package app.api.model

import com.ai.photoart.fx.db.entity.CreditHistory
import com.google.gson.annotations.SerializedName

data class CreditRecord(
    @SerializedName("id")
    val id: Long,
    @SerializedName("credit")
    val credit: Float,
    @SerializedName("type")
    val type: String?,
    @SerializedName("payment_id")
    val paymentId: String?,
    @SerializedName("task_id")
    val taskId: String?,
    @SerializedName("created_at")
    val createdAt: Long
) {
    /**
     * Fields are passed by position in declaration order, so this mapping depends on the order of
     * CreditHistory's constructor parameters.
     */
    fun toCreditHistory(): CreditHistory = CreditHistory(
        id,
        credit,
        type,
        paymentId,
        taskId,
        createdAt
    )
}
