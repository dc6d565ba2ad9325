/*
 * Lets the user pick an output format and quality for converting or compressing one image, then
 * hands off to PhotoToolGenerateActivity. onCreate reads the launch extras first, filling
 * imageInfo and the default targetMimeType, and only then builds the views, since initViews reads
 * both. The format selector and the quality seek bar share the quality and targetMimeType fields,
 * which onConfirmClick packs into a ConvertCompressConfig. A preview of the decoded image is
 * scaled to fit the free area once layout has measured it.
 */
package com.ai.photoart.fx.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.ConvertCompressConfig;
import com.ai.photoart.fx.beans.ImageBaseInfo;
import com.ai.photoart.fx.beans.ImageMimeType;
import com.ai.photoart.fx.beans.PhotoToolParamsOrigin;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.databinding.ActivityConfigConvertCompressBinding;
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

public class ConfigConvertCompressActivity extends BaseActivity {

    /**
     * Extra keys shared by start and readIntent; both sides must use these constants for the
     * values to arrive.
     */
    public static final String EXTRA_IMAGE_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_IMAGE_PATH");
    public static final String EXTRA_ORIGIN_URI = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_ORIGIN_URI");

    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Starting quality for JPEG and WebP; PNG is fixed at 100 instead.
     */
    private static final int DEFAULT_QUALITY = 75;

    private ActivityConfigConvertCompressBinding binding;

    private String imagePath;
    private Uri originUri;
    private ImageMimeType targetMimeType;
    /**
     * Mirrors the seek bar's progress and is the value onConfirmClick sends.
     */
    private int quality;
    private ImageBaseInfo imageInfo;

    // region LifeCircle

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityConfigConvertCompressBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Must run before initViews, which dereferences imageInfo and switches on targetMimeType.
        readIntent();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first open, so coming back from another screen calls
        // it again.
        AdHelper.showRewardedAd(this, StringDecoder.decode("", ""));
    }

    // endregion

    private void initViews() {
        binding.changeOriginButton.setOnClickListener(this::onBackClick);
        binding.customButton.setOnClickListener(this::onConfirmClick);

        // redoButton, rewardButton and reportButton carry the source image's format, pixel size
        // and file size.
        binding.redoButton.setText(BitmapUtils.parseMimeType(imageInfo.getMimeType()).getMineType());
        binding.rewardButton.setText(String.format(Locale.getDefault(), AppSettings.key(StringDecoder.decode("", ""), "%d×%d"), imageInfo.getWidth(), imageInfo.getHeight()));
        binding.reportButton.setText(FileUtils.formatSize(imageInfo.getSize()));

        // The seek bar named business is the quality control; each progress change updates quality
        // and its label, including changes made by setProgress below when the value differs.
        binding.business.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ConfigConvertCompressActivity.this.quality = progress;
                binding.qualityText.setText(String.format(Locale.getDefault(), AppSettings.key(StringDecoder.decode("", ""), "%d"), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The first selection follows the source format: JPEG starts at index 0 with quality 75
        // and an enabled bar, and PNG at index 1 with quality pinned to 100 and the bar disabled.
        // A type outside the three cases leaves index 0 and quality at its field default of 0.
        int formatIndex = 0;
        switch (targetMimeType) {
            case JPEG:
                formatIndex = 0;
                quality = DEFAULT_QUALITY;
                binding.business.setProgress(quality);
                binding.business.setEnabled(true);
                break;
            case PNG:
                formatIndex = 1;
                quality = 100;
                binding.business.setProgress(quality);
                binding.business.setEnabled(false);
                break;
            case WEBP:
                formatIndex = 2;
                quality = DEFAULT_QUALITY;
                binding.business.setProgress(quality);
                binding.business.setEnabled(true);
                break;
        }
        // Options are ordered JPG, PNG, WebP to match the indices used in the switch above and in
        // onFormatSelected.
        binding.makeVideoButton.setOptions(new String[]{
                getString(R.string.image_format_jpg),
                getString(R.string.image_format_png),
                getString(R.string.image_format_webp)
        }, formatIndex, this::onFormatSelected);
    }

    private void onFormatSelected(int which) {
        // Switching format keeps the current quality except for PNG: picking PNG and then JPG
        // leaves quality at 100 rather than 75, though the bar is usable again.
        if (which == 0) {
            // JPG
            targetMimeType = ImageMimeType.JPEG;
            binding.business.setEnabled(true);
        } else if (which == 1) {
            // PNG
            targetMimeType = ImageMimeType.PNG;
            quality = 100;
            binding.business.setProgress(quality);
            binding.business.setEnabled(false);
        } else if (which == 2) {
            // WEBP
            targetMimeType = ImageMimeType.WEBP;
            binding.business.setEnabled(true);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Passes the origin Uri, the source and target types and the current quality; finishing after
     * the launch means back from the generate screen skips this one.
     */
    private void onConfirmClick(View view) {
        ConvertCompressConfig config = new ConvertCompressConfig();
        config.setOriginPhotoUri(originUri);
        config.setOriginMimeType(BitmapUtils.parseMimeType(imageInfo.getMimeType()));
        config.setCompressQuality(quality);
        config.setTargetMimeType(targetMimeType);
        PhotoToolGenerateActivity.launch(this, new PhotoToolParamsOrigin(
                BusinessTypes.CONVERT_COMPRESS.getName(), imagePath, config
        ));
        finish();
    }

    /**
     * Runs from a posted callback, so it checks that the activity is still alive and the binding
     * is set before touching views.
     */
    private void showPreview(Bitmap bitmap) {
        if (binding == null || isDestroyed() || isFinishing()) {
            return;
        }

        float imageWidth = bitmap.getWidth() * 1.0f;
        float imageHeight = bitmap.getHeight();
        float ratio = imageWidth / imageHeight;

        // Without VIP, the expected banner height minus what its container already occupies is
        // taken from the preview area; with VIP nothing is reserved.
        int bannerHeight = AppSettings.hasVip(this) ? 0 : AdBannerView.adaptiveHeight(this) - binding.bannerContainer.getHeight();
        float previewWidth = binding.imageEditorButton.getWidth();
        float previewHeight = binding.imageEditorButton.getHeight() - bannerHeight;
        // Fits the image inside the area keeping its aspect ratio. Example: a 1080×1600 area with
        // 150 reserved becomes 1080×1450. A 4000×3000 image has ratio 1.333, and 1080/1450 ≈ 0.745
        // is not above it, so height becomes 1080/1.333 = 810, giving 1080×810.
        if (previewWidth / previewHeight > ratio) {
            previewWidth = previewHeight * ratio;
        } else {
            previewHeight = previewWidth / ratio;
        }

        ViewGroup.LayoutParams params = binding.imgToImgButton.getLayoutParams();
        params.width = (int) previewWidth;
        params.height = (int) previewHeight;
        binding.imgToImgButton.setLayoutParams(params);

        // Glide loads the bitmap at exactly the computed size into customContainer, while the
        // layout params went to imgToImgButton.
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
            // The target format defaults to the source's own type, which initViews turns into the
            // first selection.
            targetMimeType = BitmapUtils.parseMimeType(imageInfo.getMimeType());
        }

        Bitmap bitmap = BitmapUtils.decodeFileSafe(imagePath);
        if (bitmap != null) {
            // Posting to the measured view defers showPreview until it has been laid out, so its
            // width and height are no longer zero; a failed decode closes the screen instead.
            binding.imageEditorButton.post(() -> showPreview(bitmap));
        } else {
            finish();
        }
    }

    /**
     * Callers pass both a file path, used for decoding and for the generate step, and the origin
     * Uri, used to read image info.
     */
    public static void start(Context context, String imagePath, Uri originUri) {
        Intent intent = new Intent(context, ConfigConvertCompressActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        intent.putExtra(EXTRA_ORIGIN_URI, originUri);
        context.startActivity(intent);
    }
}
