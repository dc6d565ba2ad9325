/*
 * Contract that starts VideoTrimActivity with the source video Uri, a maximum duration and a
 * business type, and reads back the trimmed video's file path. The inputs travel as three Intent
 * extras. The reply is accepted only as a non-empty path string, which is wrapped in
 * VideoTrimResult. Both holder classes are immutable.
 */
package com.ai.photoart.fx.contract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.custom.basic.VideoTrimActivity;

public class VideoTrimContract extends ActivityResultContract<VideoTrimContract.VideoTrimInput, VideoTrimContract.VideoTrimResult> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, VideoTrimInput input) {
        return new Intent(context, VideoTrimActivity.class)
                .putExtra(StringDecoder.decode("", ""), input.videoUri)
                .putExtra(StringDecoder.decode("", ""), input.maxDuration)
                .putExtra(StringDecoder.decode("", ""), input.businessType);
    }

    @Override
    public VideoTrimResult parseResult(int resultCode, @Nullable Intent intent) {
        // The result code is ignored. A missing Intent, or a null or empty path, gives null, which
        // callers must handle as no trimmed video.
        if (intent != null) {
            String videoPath = intent.getStringExtra(StringDecoder.decode("", ""));
            if (!TextUtils.isEmpty(videoPath)) {
                return new VideoTrimResult(videoPath);
            }
        }
        return null;
    }

    public static class VideoTrimInput {
        @NonNull
        public final Uri videoUri;
        /**
         * Passed to the trim screen unchanged as a long extra; no range is checked here.
         */
        public final long maxDuration;
        @NonNull
        public final String businessType;

        public VideoTrimInput(@NonNull Uri videoUri, long maxDuration, @NonNull String businessType) {
            this.videoUri = videoUri;
            this.maxDuration = maxDuration;
            this.businessType = businessType;
        }
    }

    public static class VideoTrimResult {
        @NonNull
        public final String videoPath;

        public VideoTrimResult(@NonNull String videoPath) {
            this.videoPath = videoPath;
        }
    }
}
