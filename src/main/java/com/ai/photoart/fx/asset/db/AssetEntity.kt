/*
 * Defines the Room row for the "asset" table, which stores one media asset: its ids, type, review
 * status, URLs, media metadata and timestamps. Every non-key field has a Kotlin default, so a row
 * can be built from just the id, the volc id and the type. The column defaults apply only to rows
 * written by SQL that omits those columns.
 */
package com.ai.photoart.fx.asset.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.ai.photoart.fx.StringDecoder
import com.ai.photoart.fx.settings.AppSettings
import status.AssetStatusMapper

@Entity(tableName = "asset")
data class AssetEntity(
    @PrimaryKey
    @ColumnInfo(name = "asset_id")
    @get:JvmName("readAssetId") val assetId: Int,
    @ColumnInfo(name = "volc_asset_id")
    @get:JvmName("readVolcAssetId") val volcAssetId: String,
    @ColumnInfo(name = "asset_type")
    @get:JvmName("readAssetType") val assetType: String,
    @ColumnInfo(defaultValue = "PENDING_REVIEW", name = "status")
    @get:JvmName("readStatus") val status: String = defaultStatus,
    @ColumnInfo(name = "remote_url")
    @get:JvmName("readRemoteUrl") val remoteUrl: String? = null,
    @ColumnInfo(name = "thumbnail_url")
    @get:JvmName("readThumbnailUrl") val thumbnailUrl: String? = null,
    @ColumnInfo(name = "name")
    @get:JvmName("readName") val name: String? = null,
    @ColumnInfo(name = "mime_type")
    @get:JvmName("readMimeType") val mimeType: String? = null,
    @ColumnInfo(defaultValue = "0", name = "duration_ms")
    @get:JvmName("readDurationMs") val durationMs: Long = 0L,
    @ColumnInfo(defaultValue = "0", name = "file_size_bytes")
    @get:JvmName("readFileSizeBytes") val fileSizeBytes: Long = 0,
    @ColumnInfo(defaultValue = "0", name = "width")
    @get:JvmName("readWidth") val width: Int = 0,
    @ColumnInfo(defaultValue = "0", name = "height")
    @get:JvmName("readHeight") val height: Int = 0,
    @ColumnInfo(name = "reject_reason_code")
    @get:JvmName("readRejectReasonCode") val rejectReasonCode: String? = null,
    @ColumnInfo(defaultValue = "5", name = "review_wait_interval")
    @get:JvmName("readReviewWaitInterval") val reviewWaitInterval: Int = defaultReviewWaitInterval,
    @ColumnInfo(name = "created_at")
    @get:JvmName("readCreatedAt") val createdAt: String? = null,
    @ColumnInfo(name = "reviewed_at")
    @get:JvmName("readReviewedAt") val reviewedAt: Long? = null,
    @ColumnInfo(defaultValue = "0", name = "local_created_at")
    @get:JvmName("readLocalCreatedAt") val localCreatedAt: Long = 0,
) {
    companion object {
        /**
         * Matches the review_wait_interval column default of "5", so rows built in Kotlin and rows
         * filled by SQL defaults get the same value.
         */
        const val defaultReviewWaitInterval = 5

        @JvmField
        val defaultStatus = AppSettings.key(StringDecoder.decode("", ""), AssetStatusMapper.PENDING_REVIEW)
    }
}
