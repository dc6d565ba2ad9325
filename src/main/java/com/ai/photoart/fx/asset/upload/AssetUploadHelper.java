/*
 * Copies a content Uri into a local file and collects the metadata that AssetRepository needs to
 * upload it. createPreparedAsset reads the MIME type, display name and size from the
 * ContentResolver, then copies the content into a local file. It then reads bounds, duration or
 * track values from the local copy, depending on the asset type, and returns them together with
 * the local path in a PreparedAsset. The caller owns that file and must call
 * PreparedAsset.deleteLocalFile when it is done with it.
 */
package com.ai.photoart.fx.asset.upload;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.asset.repository.AssetRepository;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.quametix.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * Asset 上传前的本地文件准备工具：
 * - 从内容 Uri 复制为本地文件
 * - 读取上传所需的元数据
 */
public final class AssetUploadHelper {

    private static final String TAG = StringDecoder.decode("", "");

    private AssetUploadHelper() {
    }

    /**
     * Immutable result of createPreparedAsset: the path of the local copy, the asset type that was
     * passed in, and the metadata read from it.
     */
    public static final class PreparedAsset {
        @NonNull
        public final String localPath;
        @NonNull
        public final String assetType;
        @NonNull
        public final AssetRepository.AssetMetadata metadata;

        private PreparedAsset(
                @NonNull String localPath,
                @NonNull String assetType,
                @NonNull AssetRepository.AssetMetadata metadata
        ) {
            this.localPath = localPath;
            this.assetType = assetType;
            this.metadata = metadata;
        }

        /**
         * Logs only when the file exists and deletion fails; a file that is already gone is
         * ignored, so calling this twice is harmless.
         */
        public void deleteLocalFile() {
            File file = new File(localPath);
            if (file.exists() && !file.delete()) {
                LogUtils.error(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + localPath
                );
            }
        }
    }

    /**
     * Returns the lowercased part after the first slash, with any parameters removed. For example,
     * "image/JPEG; q=1" gives "jpeg". Null input, no slash, or a trailing slash such as "image/"
     * gives null.
     */
    @Nullable
    private static String extractSubtype(@Nullable String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int slash = mimeType.indexOf('/');
        if (slash < 0 || slash == mimeType.length() - 1) {
            return null;
        }
        String subtype = mimeType.substring(slash + 1).toLowerCase();
        int semicolon = subtype.indexOf(';');
        if (semicolon >= 0) {
            subtype = subtype.substring(0, semicolon);
        }
        return subtype;
    }

    /**
     * 用 {@link MediaExtractor} 读取首个匹配轨道的格式值；
     * 读取失败或无该值时为 0。
     */
    private static int readRotationDegrees(@NonNull String absolutePath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(absolutePath);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(StringDecoder.decode("", ""));
                if (mime == null || !mime.startsWith(StringDecoder.decode("", ""))
                        || !format.containsKey(StringDecoder.decode("", ""))) {
                    continue;
                }
                try {
                    int rotation = format.getInteger(StringDecoder.decode("", ""));
                    return Math.max(0, rotation);
                } catch (ClassCastException ignored) {
                    try {
                        float rotation = format.getFloat(StringDecoder.decode("", ""));
                        return Math.max(0, Math.round(rotation));
                    } catch (Exception ignored2) {
                        return 0;
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.error(TAG, StringDecoder.decode("", "") + absolutePath + StringDecoder.decode("", "") + e);
        } finally {
            try {
                extractor.release();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /**
     * For example, "1080" gives 1080, while null, "" or "12.5" gives 0, so missing metadata never
     * throws.
     */
    private static int parseIntOrZero(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    private static long parseLongOrZero(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    /**
     * Must run off the main thread because it copies the whole stream and probes the file. It
     * throws IOException when the copy returns null or permission is refused, and then no local
     * file is handed back.
     */
    @NonNull
    @WorkerThread
    public static PreparedAsset createPreparedAsset(
            @NonNull Context context,
            @NonNull Uri sourceUri,
            @NonNull String assetType
    ) throws IOException {
        String mimeType = context.getContentResolver().getType(sourceUri);
        String subtype = extractSubtype(mimeType);
        String fileName = queryDisplayName(context, sourceUri);
        // Size reported by the provider; 0 when the provider does not report it.
        long maxFileSize = querySizeBytes(context, sourceUri);
        File localFile;
        try {
            localFile = MediaFileUtils.copyUriWithExtension(context, sourceUri, subtype);
        } catch (SecurityException e) {
            throw new IOException(AppSettings.key(StringDecoder.decode("", ""), "permission denied: ") + sourceUri, e);
        }
        if (localFile == null) {
            throw new IOException(StringDecoder.decode("", "") + sourceUri);
        }
        // If the provider gave no usable size, the byte length of the local copy is used instead.
        if (maxFileSize <= 0) {
            maxFileSize = localFile.length();
        }

        int width = 0;
        int height = 0;
        int displayRotationDegrees = 0;
        long durationMs = 0L;
        if (AppSettings.key(StringDecoder.decode("", ""), "image").equals(assetType)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is parsed and no pixels are allocated; on a decode failure outWidth
            // and outHeight are -1, which the max calls turn into 0.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localFile.getAbsolutePath(), options);
            width = Math.max(0, options.outWidth);
            height = Math.max(0, options.outHeight);
        } else if (
                AppSettings.key(StringDecoder.decode("", ""), "video").equals(assetType)
                        || AppSettings.key(StringDecoder.decode("", ""), "audio").equals(assetType)
        ) {
            // Audio gets only a duration, while video also gets width, height and the track value
            // from readRotationDegrees; any other type keeps every value at 0.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(localFile.getAbsolutePath());
                durationMs = parseLongOrZero(retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION
                ));
                if (AppSettings.key(StringDecoder.decode("", ""), "video").equals(assetType)) {
                    width = parseIntOrZero(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                    ));
                    height = parseIntOrZero(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                    ));
                    displayRotationDegrees =
                            readRotationDegrees(localFile.getAbsolutePath());
                }
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        return new PreparedAsset(
                localFile.getAbsolutePath(),
                assetType,
                new AssetRepository.AssetMetadata(
                        fileName,
                        mimeType,
                        null,
                        width,
                        height,
                        maxFileSize,
                        durationMs > 0L ? durationMs : null,
                        displayRotationDegrees
                )
        );
    }

    @Nullable
    private static String queryDisplayName(@NonNull Context context, @NonNull Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(StringDecoder.decode("", ""));
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Same lookup as queryDisplayName, but for a long column; every failure case yields 0, which
     * createPreparedAsset then replaces with the local file length.
     */
    private static long querySizeBytes(@NonNull Context context, @NonNull Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(StringDecoder.decode("", ""));
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getLong(index);
                }
            }
        } catch (Exception ignored) {
        }
        return 0L;
    }
}
