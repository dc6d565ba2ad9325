/*
 * Shows one image full screen, loaded with Glide from a path passed in the intent, and closes with
 * the reverse shared-element transition when either the background or the image is tapped. launch
 * builds that intent and the scene-transition options from a source view.
 */
package com.ai.photoart.fx.ui.photo.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.ActivityBasicPictureZoomBinding;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;
import com.ai.photoart.fx.settings.AppSettings;

public class PictureZoomActivity extends BaseActivity {

    /**
     * Intent key built through AppSettings; launch and onCreate both use it.
     */
    public static final String IMAGE_PATH_EXTRA = AppSettings.key(StringDecoder.decode("", ""), "IMAGE_PATH_EXTRA");

    private ActivityBasicPictureZoomBinding binding;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays while the
        // image is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        binding = ActivityBasicPictureZoomBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.containerView.setOnClickListener(this::onCloseClicked);
        binding.resultImage.setOnClickListener(this::onBackClicked);

        final String imagePath = getIntent().getStringExtra(IMAGE_PATH_EXTRA);
        // A missing or empty path closes the screen at once.
        if (TextUtils.isEmpty(imagePath)) {
            finishAfterTransition();
            return;
        }
        loadImage(imagePath);
    }

    private void onCloseClicked(View view) {
        finishAfterTransition();
    }

    private void onBackClicked(View view) {
        finishAfterTransition();
    }

    private void loadImage(String imagePath) {
        // IMMEDIATE priority asks Glide to load this request ahead of lower-priority work.
        Glide.with(this).load(imagePath).priority(Priority.IMMEDIATE).into(binding.resultImage);
    }

    public static void launch(Activity activity, View view, String imagePath) {
        Intent intent = new Intent(activity, PictureZoomActivity.class);
        // The source view gets the same transition name that is passed to the options, which the
        // shared-element animation uses to match views.
        view.setTransitionName(activity.getString(R.string.share_pic_str));
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, activity.getString(R.string.share_pic_str));
        intent.putExtra(IMAGE_PATH_EXTRA, imagePath);
        activity.startActivity(intent, compat.toBundle());
    }
}
