/*
 * Shows the chosen image's format, pixel size and file size with a fitted preview, and on confirm
 * hands it to PhotoToolGenerateActivity as an upscale job. onCreate reads the extras before
 * building the views because initViews reads imageInfo. The config carries only the origin Uri,
 * while the file path travels separately in PhotoToolParamsOrigin.
 */
package com.ai.photoart.fx.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.HdUpscaleConfig;
import com.ai.photoart.fx.beans.ImageBaseInfo;
import com.ai.photoart.fx.beans.PhotoToolParamsOrigin;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.databinding.ActivityConfigHdUpscaleBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.AdBannerView;

import java.util.Locale;

import app.business.BusinessTypes;

public class ConfigHdUpscaleActivity extends BaseActivity {

    /**
     * Shared by start and readIntent; both ends must use these constants for the values to arrive.
     */
    public static final String EXTRA_IMAGE_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_IMAGE_PATH");
    public static final String EXTRA_ORIGIN_URI = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_ORIGIN_URI");

    private static final String TAG = StringDecoder.decode("", "");

    private ActivityConfigHdUpscaleBinding binding;

    private String imagePath;
    private Uri originUri;
    private ImageBaseInfo imageInfo;

    // region LifeCircle

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityConfigHdUpscaleBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Must come before initViews, which reads imageInfo for the three labels.
        readIntent();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called on every resume, so returning to this screen repeats it.
        AdHelper.showRewardedAd(this, StringDecoder.decode("", ""));
    }

    // endregion

    private void initViews() {
        binding.changeOriginButton.setOnClickListener(this::onBackClick);
        binding.customButton.setOnClickListener(this::onConfirmClick);

        // business, redoButton and makeVideoButton display the format, the width×height and the
        // formatted file size.
        binding.business.setText(BitmapUtils.parseMimeType(imageInfo.getMimeType()).getMineType());
        binding.redoButton.setText(String.format(Locale.getDefault(), AppSettings.key(StringDecoder.decode("", ""), "%d×%d"), imageInfo.getWidth(), imageInfo.getHeight()));
        binding.makeVideoButton.setText(FileUtils.formatSize(imageInfo.getSize()));
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Unlike the convert screen, no format or quality is chosen; finishing after the launch means
     * back skips this screen.
     */
    private void onConfirmClick(View view) {
        HdUpscaleConfig config = new HdUpscaleConfig();
        config.setOriginPhotoUri(originUri);
        PhotoToolGenerateActivity.launch(this, new PhotoToolParamsOrigin(
                BusinessTypes.UPSCALE.getName(), imagePath, config
        ));
        finish();
    }

    private void showPreview(Bitmap bitmap) {
        // Guards the posted call against a screen that finished or was destroyed in the meantime.
        if (binding == null || isDestroyed() || isFinishing()) {
            return;
        }

        float imageWidth = bitmap.getWidth() * 1.0f;
        float imageHeight = bitmap.getHeight();
        float ratio = imageWidth / imageHeight;

        // VIP users reserve no space; others lose the expected banner height minus the container's
        // current height from the preview area.
        int bannerHeight = AppSettings.hasVip(this) ? 0 : AdBannerView.adaptiveHeight(this) - binding.bannerContainer.getHeight();
        float previewWidth = binding.imageEditorButton.getWidth();
        float previewHeight = binding.imageEditorButton.getHeight() - bannerHeight;
        // Example: a 1000×1200 area and a 600×1200 image with ratio 0.5. Since 1000/1200 ≈ 0.833
        // exceeds 0.5, width shrinks to 1200×0.5 = 600, giving 600×1200.
        if (previewWidth / previewHeight > ratio) {
            previewWidth = previewHeight * ratio;
        } else {
            previewHeight = previewWidth / ratio;
        }

        ViewGroup.LayoutParams params = binding.imgToImgButton.getLayoutParams();
        params.width = (int) previewWidth;
        params.height = (int) previewHeight;
        binding.imgToImgButton.setLayoutParams(params);

        // override makes Glide size the bitmap to the computed box.
        Glide.with(this)
                .load(bitmap)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_900)
                .override(params.width, params.height)
                .into(binding.customContainer);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            originUri = intent.getParcelableExtra(EXTRA_ORIGIN_URI);
            imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
            imageInfo = BitmapUtils.readImageInfoFromUri(originUri);
        }

        // A failed decode closes the screen; otherwise the preview waits until imageEditorButton
        // has been laid out.
        Bitmap bitmap = BitmapUtils.decodeFileSafe(imagePath);
        if (bitmap != null) {
            binding.imageEditorButton.post(() -> showPreview(bitmap));
        } else {
            finish();
        }
    }

    /**
     * Launches the screen with the decode path and the Uri used for image info.
     */
    public static void start(Context context, String imagePath, Uri originUri) {
        Intent intent = new Intent(context, ConfigHdUpscaleActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        intent.putExtra(EXTRA_ORIGIN_URI, originUri);
        context.startActivity(intent);
    }
}
