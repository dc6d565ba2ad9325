/*
 * Contract that opens VideoSelectActivity with a business type and turns its reply into a
 * VideoSelectResult holding the chosen video's Uri. The input and result are small immutable
 * holders.
 */
package com.ai.photoart.fx.contract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.custom.basic.VideoSelectActivity;

public class VideoSelectContract extends ActivityResultContract<VideoSelectContract.VideoSelectInput, VideoSelectContract.VideoSelectResult> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, VideoSelectInput input) {
        // The input must be non-null, since its businessType field is dereferenced directly.
        return new Intent(context, VideoSelectActivity.class).putExtra(StringDecoder.decode("", ""), input.businessType);
    }

    @Override
    public VideoSelectResult parseResult(int resultCode, @Nullable Intent intent) {
        // The result code is not checked: any returned Intent carrying the Uri extra yields a
        // result. A missing Intent or Uri gives null.
        if (intent != null) {
            Uri videoUri = intent.getParcelableExtra(StringDecoder.decode("", ""));
            if (videoUri != null) {
                return new VideoSelectResult(videoUri);
            }
        }
        return null;
    }

    public static class VideoSelectInput {
        @NonNull
        public final String businessType;

        public VideoSelectInput(@NonNull String businessType) {
            this.businessType = businessType;
        }
    }

    public static class VideoSelectResult {
        @NonNull
        public final Uri videoUri;

        public VideoSelectResult(@NonNull Uri videoUri) {
            this.videoUri = videoUri;
        }
    }
}
