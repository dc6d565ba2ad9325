/*
 * Describes one local reference media file by type, duration, dimensions, byte size and frame
 * rate, passable as a Parcelable.
 */
package com.ai.photoart.fx.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * JvmOverloads lets Java callers omit trailing defaulted metadata.
 */
@Parcelize
data class MultiRefItem @JvmOverloads constructor(
    /** 素材类型 */
    val mediaType: MediaType,
    /** 本地文件路径 */
    val filePath: String,
    /** 时长毫秒 */
    val durationMs: Long = 0L,
    /** 预览图 URL */
    val previewUrl: String? = null,
    /** 像素宽度 */
    val widthPx: Int = 0,
    /** 像素高度 */
    val heightPx: Int = 0,
    /** 文件字节大小 */
    val fileSizeBytes: Long = 0L,
    /** 帧率（fps） */
    val fps: Int = 0
) : Parcelable
