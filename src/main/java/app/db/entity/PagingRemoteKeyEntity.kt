/*
 * Room entity that stores, per table name and item id, an optional next-page cursor as one row per
 * pair.
 */
package app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.ai.photoart.fx.StringDecoder

/**
 * The composite primary key allows at most one cursor row per table and item combination.
 */
@Entity(
   tableName = "PagingRemoteKey",
   primaryKeys = ["table_name", "item_id"]
)
data class PagingRemoteKeyEntity(
   @ColumnInfo(name = "table_name")
   val tableName: String,
   @ColumnInfo(name = "item_id")
   val itemId: String,
   @ColumnInfo(name = "next_cursor")
   val nextCursor: String? = null
) {

   companion object {
      /**
       * The value is exposed as a static field for Java callers.
       */
      @JvmField
      val DEFAULT_VALUE: String = StringDecoder.decode("", "")
   }

}
