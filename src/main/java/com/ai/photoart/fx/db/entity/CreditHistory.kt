/*
 * Maps one row of the CreditHistory table through Room and lets the same record travel in a Parcel
 * between Android components. Each row holds a credit amount, a creation time and three optional
 * string references for type, payment and task. The Parcel stores no field names, so writeToParcel
 * and the nested creator must handle the six fields in one shared order.
 */
package com.ai.photoart.fx.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ai.photoart.fx.StringDecoder
import androidx.annotation.Keep

@Entity(tableName = "CreditHistory")
@Keep
data class CreditHistory(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: Long,

    @ColumnInfo(name = "credit")
    val credit: Float,

    @ColumnInfo(name = "type")
    val type: String?,

    @ColumnInfo(name = "payment_id")
    val paymentId: String?,

    @ColumnInfo(name = "task_id")
    val taskId: String?,

    @ColumnInfo(name = "created_at")
    val createdAt: Long
) : Parcelable {

    /**
     * Writes fields in constructor order: a long, a float, three nullable strings, then a long.
     * createFromParcel reads them back by position, so any change here must be mirrored there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeFloat(credit)
        dest.writeString(type)
        dest.writeString(paymentId)
        dest.writeString(taskId)
        dest.writeLong(createdAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    class CreditHistoryCreator : Parcelable.Creator<CreditHistory> {
        override fun createFromParcel(parcel: Parcel): CreditHistory {
            return CreditHistory(
                parcel.readLong(),
                parcel.readFloat(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<CreditHistory?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val TABLE_NAME = StringDecoder.decode("", "")

        @JvmField
        val CREATOR: Parcelable.Creator<CreditHistory> = CreditHistoryCreator()
    }
}
