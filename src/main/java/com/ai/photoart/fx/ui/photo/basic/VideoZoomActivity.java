/*
 * Full-screen player for a local video file, opened through start with an optional shared-element
 * transition from the tapped view. onCreate marks the window secure and checks that the path from
 * the intent is non-empty and names an existing file; otherwise it finishes at once. For a valid
 * path, the video frame is resized to the file's aspect ratio before playback starts. Taps on the
 * background or the video close the screen, reversing the shared transition if one was used.
 */
package com.ai.photoart.fx.ui.photo.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;

import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.databinding.ActivityBasicVideoZoomBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.utils.FileUtils;
import com.generator.art.ai.R;

import java.util.Locale;
import com.ai.photoart.fx.settings.AppSettings;

/**
 * <p>描述：视频放大查看
 */
public class VideoZoomActivity extends BaseActivity {

    /**
     * Intent extra key for the video file path, set by start and read in onCreate.
     */
    public static final String EXTRA_VIDEO_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_VIDEO_PATH");

    private ActivityBasicVideoZoomBinding binding;

    private void onBackButtonClick(View v) {
        finishAfterTransition();
    }

    private void onCloseButtonClick(View v) {
        finishAfterTransition();
    }

    private void playVideo(String path) {
        ConstraintLayout.LayoutParams layoutParams
                = (ConstraintLayout.LayoutParams) binding.videoLayout.getLayoutParams();
        // The ratio comes from ImageAspectUtils for the file. It is formatted with Locale.US so a
        // locale with a comma decimal separator cannot produce a ratio string ConstraintLayout
        // fails to read.
        layoutParams.dimensionRatio = String.format(Locale.US,
                StringDecoder.decode("", ""), ImageAspectUtils.getAspectRatio(path));
        binding.videoLayout.setLayoutParams(layoutParams);
        binding.videoView.setVideoUri(path);
        binding.videoView.bindLifecycle(this);
        binding.videoView.play();
    }

    public static void start(Activity activity, @Nullable View sharedView, String sourcePath) {
        Intent intent = new Intent(activity, VideoZoomActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, sourcePath);
        if (sharedView != null) {
            // The same string names the source view and the transition, which pairs that view with
            // the view on this screen carrying the same transition name.
            sharedView.setTransitionName(activity.getString(R.string.share_video_str));
            activity.startActivity(intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                            activity, sharedView, activity.getString(R.string.share_video_str)
                    ).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean shouldUseEdgeToEdge() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and keeps the window content out of screen recordings and
        // the recent-apps thumbnail.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        binding = ActivityBasicVideoZoomBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.contentLayout.setOnClickListener(this::onBackButtonClick);
        binding.videoView.setOnClickListener(this::onCloseButtonClick);

        String videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        // Finishing early on an empty path or missing file means playVideo only runs with a path
        // that exists; the return keeps onCreate from reaching it.
        if (TextUtils.isEmpty(videoPath) || !FileUtils.exists(videoPath)) {
            finishAfterTransition();
            return;
        }
        playVideo(videoPath);
    }
}
