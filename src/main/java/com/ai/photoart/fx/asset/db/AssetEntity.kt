package com.ai.photoart.fx.asset.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.ai.photoart.fx.StringDecoder

@Entity(tableName = "asset")
data class AssetEntity(
    @PrimaryKey
    @ColumnInfo(name = "asset_id")
    val assetId: Int,
    @ColumnInfo(name = "volc_asset_id")
    val volcAssetId: String,
    @ColumnInfo(name = "asset_type")
    val assetType: String,
    @ColumnInfo(defaultValue = "PENDING_REVIEW", name = "status")
    val status: String = defaultStatus,
    @ColumnInfo(name = "remote_url")
    val remoteUrl: String? = null,
    @ColumnInfo(name = "thumbnail_url")
    val thumbnailUrl: String? = null,
    @ColumnInfo(name = "name")
    val name: String? = null,
    @ColumnInfo(name = "mime_type")
    val mimeType: String? = null,
    @ColumnInfo(defaultValue = "0", name = "duration_ms")
    val durationMs: Long = 0L,
    @ColumnInfo(defaultValue = "0", name = "file_size_bytes")
    val fileSizeBytes: Long = 0,
    @ColumnInfo(defaultValue = "0", name = "width")
    val width: Int = 0,
    @ColumnInfo(defaultValue = "0", name = "height")
    val height: Int = 0,
    @ColumnInfo(name = "reject_reason_code")
    val rejectReasonCode: String? = null,
    @ColumnInfo(defaultValue = "5", name = "review_wait_interval")
    val reviewWaitInterval: Int = defaultReviewWaitInterval,
    @ColumnInfo(name = "created_at")
    val createdAt: String? = null,
    @ColumnInfo(name = "reviewed_at")
    val reviewedAt: Long? = null,
    @ColumnInfo(defaultValue = "0", name = "local_created_at")
    val localCreatedAt: Long = 0,
) {
    companion object {
        const val defaultReviewWaitInterval = 5

        @JvmField
        val defaultStatus = StringDecoder.decode("", "")
    }
}
