/*
 * Shows the photo the user picked for a tool, sized to fit its container, and lets them either
 * continue directly or crop first. start passes the image path, tool id and style as extras;
 * onCreate reads them, loads the bitmap, and sets the title and button handlers. Cropping always
 * starts from the original path; when it returns, it replaces the working path and proceeds at
 * once. Proceeding opens the config screen when the tool needs one, otherwise the generation
 * screen, and then closes this one.
 */
package com.ai.photoart.fx.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoToolParamsOrigin;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.ScreenTracker;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.databinding.ActivityToolsUploadBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.contract.media.config.CropConfig;
import com.ai.photoart.fx.contract.media.step.CropStep;
import com.ai.photoart.fx.ui.photo.basic.PhotoOptions;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.AdBannerView;

public class ToolsUploadActivity extends BaseActivity {

    private static final String TAG = StringDecoder.decode("", "");
    public static final String EXTRA_IMAGE_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_IMAGE_PATH");
    public static final String EXTRA_TOOL_ID = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_TOOL_ID");
    public static final String EXTRA_STYLE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_STYLE");

    private static final int REQUEST_CONFIG = 202;
    private static final int REQUEST_CROP = 203;

    private ActivityToolsUploadBinding binding;
    /**
     * Working image path: it starts as the launch path and is replaced by a crop or config result.
     */
    private String imagePath;
    /**
     * Path passed at launch, kept unchanged so every crop starts from the untouched photo rather
     * than from an earlier crop.
     */
    private String originalImagePath;
    private String toolId;
    private PhotoStyle photoStyle;
    /**
     * Set when a crop result arrives so the resume that follows logs no screen view; that resume
     * clears it.
     */
    private boolean skipNextResume;


    public static void start(Context context, String imagePath, String toolId, PhotoStyle photoStyle) {
        Intent intent = new Intent(context, ToolsUploadActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        intent.putExtra(EXTRA_TOOL_ID, toolId);
        intent.putExtra(EXTRA_STYLE, photoStyle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityToolsUploadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        readIntentExtras();
        bindListeners();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume after the flag is set is skipped. When returning from another
        // activity, onActivityResult runs before onResume, so the flag is already set by then.
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            ScreenTracker.trackScreen(this, StringDecoder.decode("", ""));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored, leaving the current image and screen unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CONFIG) {
            int resultType = data.getIntExtra(StringDecoder.decode("", ""), 0);
            // Result type 1 brings a new image path to show on this screen. Any other type,
            // including the default 0 when the extra is absent, closes this screen.
            if (resultType == 1) {
                imagePath = data.getStringExtra(StringDecoder.decode("", ""));
                loadImage();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_CROP) {
            imagePath = data.getStringExtra(StringDecoder.decode("", ""));
            // The cropped path goes straight to the next step without first being shown here.
            skipNextResume = true;
            proceed();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            toolId = intent.getStringExtra(EXTRA_TOOL_ID);
            photoStyle = intent.getParcelableExtra(EXTRA_STYLE);
            // Both paths start equal; only imagePath changes later.
            originalImagePath = imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
            loadImage();
        }
    }

    private void loadImage() {
        // If the bitmap fails to load, the preview stays empty but imagePath is kept, so submit
        // still passes that path on.
        Bitmap bitmap = BitmapUtils.loadBitmap(imagePath);
        if (bitmap != null) {
            postLayoutPreview(bitmap.getWidth(), bitmap.getHeight());
            binding.imageView.setImageBitmap(bitmap);
        } else {
            Toast.makeText(this, R.string.image_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fits the image inside the container while keeping its aspect ratio, comparing ratios by
     * cross-multiplying instead of dividing. For a 1080×1500 container and a 1000×3000 image,
     * 1500·1000 = 1,500,000 < 1080·3000 = 3,240,000, so height becomes 1500 and width
     * 1500·1000/3000 = 500. A 2000×1000 image instead gets width 1080 and height 540.
     */
    private void layoutImagePreview(int srcWidth, int srcHeight) {
        if (binding == null) {
            return;
        }
        int targetHeightOffset = 0;
        // When ads are shown, the banner's current height may be smaller than the adaptive ad it
        // will hold, so the difference is taken off the container height in advance.
        if (!!AppSettings.shouldShowAd(this)) {
            int adHeight = AdBannerView.adaptiveHeight(this);
            int bannerHeight = binding.bannerView.getHeight();
            targetHeightOffset = adHeight - bannerHeight;
        }
        int targetWidth = binding.imageContainer.getWidth();
        int targetHeight = binding.imageContainer.getHeight() - targetHeightOffset;
        ViewGroup.LayoutParams layoutParams = binding.imageView.getLayoutParams();
        if (targetHeight * srcWidth < targetWidth * srcHeight) {
            layoutParams.height = targetHeight;
            layoutParams.width = (int) (targetHeight * srcWidth * 1f / srcHeight);
        } else {
            layoutParams.width = targetWidth;
            layoutParams.height = (int) (targetWidth * 1f / srcWidth * srcHeight);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(StringDecoder.decode("", "")).append(targetWidth).append(StringDecoder.decode("", "")).append(targetHeight)
                .append(StringDecoder.decode("", "")).append(srcWidth).append(StringDecoder.decode("", "")).append(srcHeight)
                .append(StringDecoder.decode("", "")).append(layoutParams.width).append(StringDecoder.decode("", "")).append(layoutParams.height);
        // Needed so the changed width and height take effect.
        binding.imageView.requestLayout();
    }


    private void bindListeners() {
        binding.btnBack.setOnClickListener(view -> onBackClick(view));
        binding.tvTitle.setText(PhotoOptions.getTitle(this, toolId));
        binding.btnCrop.setOnClickListener((view) -> onCropClick(view));
        binding.btnSubmit.setOnClickListener(this::onNextClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onCropClick(View view) {
        EventTracker.logEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), toolId));
        // Always crops originalImagePath, ignoring any earlier crop result.
        startActivityForResult(CropStep.INSTANCE.createIntent(this, new CropStep.Input(originalImagePath, CropConfig.normal(), toolId)), REQUEST_CROP);

    }

    private void onNextClick(View view) {
        proceed();
    }

    // wait until the container is laid out so its size is known
    private void postLayoutPreview(int srcWidth, int srcHeight) {
        binding.imageContainer.post(() -> layoutImagePreview(srcWidth, srcHeight));
    }

    /**
     * Both submit and a finished crop go through here.
     */
    private void proceed() {
        goToNextStep();
    }

    private void goToNextStep() {
        // Tools that need configuration go to the config screen first. Otherwise the tool
        // parameters go straight to generation, with null passed as the third argument.
        if (PhotoOptions.needsConfig(this.toolId)) {
            ToolsConfigActivity.start(this, imagePath, toolId);
        } else {
            PhotoToolParamsOrigin paramsOrigin = new PhotoToolParamsOrigin(toolId, imagePath, null);
            PhotoToolGenerateActivity.launch(this, paramsOrigin);
        }
        // This screen closes in both branches, so pressing back on the next screen does not return
        // here.
        finish();
    }
}
