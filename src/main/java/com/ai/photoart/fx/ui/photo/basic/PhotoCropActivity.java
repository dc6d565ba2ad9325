/*
 * Lets the user crop the photo from the step input to one of up to five preset aspect ratios and
 * returns the cropped file as the step output. onCreate checks the input, wires the buttons,
 * builds the ratio chips, installs the load listener and then loads the image; the overlay stays
 * hidden and gestures stay off until loading completes. Confirming writes a JPEG into the cache
 * directory and passes its path, with the input's business type, to complete, while load or crop
 * failures finish the screen with an image-not-found toast.
 */
package com.ai.photoart.fx.ui.photo.basic;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.contract.chain.ChainHostActivity;
import com.ai.photoart.fx.contract.media.config.CropConfig;
import com.ai.photoart.fx.contract.media.step.CropStep;
import com.ai.photoart.fx.databinding.ActivityPhotoCropBinding;
import com.ai.photoart.fx.databinding.LayoutCropRatioBinding;
import com.generator.art.ai.R;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PhotoCropActivity extends ChainHostActivity<CropStep.Input, CropStep.Output> {
    private static final String TAG = StringDecoder.decode("", "");
    private ActivityPhotoCropBinding binding;
    /**
     * Defaults to 4:5, which is 0.8 width over height; replaced by the first option when setup
     * runs its click.
     */
    private float aspectRatio = 4f / 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        binding = ActivityPhotoCropBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Checked after the layout is set, so the screen exits without touching the crop view when
        // there is no photo path.
        if (input == null
                || TextUtils.isEmpty(input.getPhotoPath())) {
            finish();
            return;
        }

        bindClickListeners();
        setupAspectRatioOptions();
        // The transform listener is installed before setupCropView starts the load, so the load
        // callbacks reach it.
        initiateRootViews();
        setupCropView(input.getPhotoPath());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows a rewarded ad on every resume, not only the first.
        AdHelper.showRewardedAd(this, TAG);
    }

    private void setupCropView(String path) {
        // initiate crop view
        binding.cropView.getCropImageView().setMaxBitmapSize(0);
        binding.cropView.getCropImageView().setMaxScaleMultiplier(10f);
        binding.cropView.getCropImageView().setImageToWrapCropBoundsAnimDuration(100);
        binding.cropView.getCropImageView().setRotateEnabled(false);
        binding.cropView.getCropImageView().setScaleEnabled(true);

        // initiate crop overlay view
        binding.cropView.getOverlayView().setFreestyleCropMode(OverlayView.FREESTYLE_CROP_MODE_DISABLE); // disallow drag to adjust ratio
        binding.cropView.getOverlayView().setDimmedColor(getResources().getColor(R.color.color_black));
        binding.cropView.getOverlayView().setCircleDimmedLayer(false);
        binding.cropView.getOverlayView().setShowCropFrame(true);

        // sync crop view padding
        final int horizontalPadding = getHorizontalPadding();
        final int verticalPadding = getVerticalPadding();
        // Image and overlay get the same insets, so the crop frame lines up with the image's crop
        // bounds.
        binding.cropView.getCropImageView().setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        binding.cropView.getOverlayView().setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        binding.cropView.getOverlayView().setCropFrameColor(getResources().getColor(R.color.white));
        binding.cropView.getOverlayView().setCropFrameStrokeWidth(getCropFrameStrokeWidth());
        binding.cropView.getOverlayView().setShowCropGrid(true);
        binding.cropView.getOverlayView().setCropGridRowCount(2);
        binding.cropView.getOverlayView().setCropGridColumnCount(2);
        binding.cropView.getOverlayView().setCropGridColor(getResources().getColor(R.color.white));
        // Integer division on pixels: 2dp is 6px at 3x density, giving a 3px grid, but 3px at 1.5x
        // density, giving 1px.
        binding.cropView.getOverlayView().setCropGridStrokeWidth(getCropFrameStrokeWidth() / 2);
        binding.cropView.getOverlayView().setAlpha(0.5f);
        // Hidden, with gestures off below, until onLoadComplete shows it and enables gestures.
        binding.cropView.getOverlayView().setVisibility(View.INVISIBLE);

        binding.cropView.getCropImageView().setGestureEnabled(false);
        final Uri sourceUri = Uri.fromFile(new File(path));
        // The output goes to a fresh cache file named by the current time in milliseconds.
        final Uri destinationUri = Uri.fromFile(new File(MediaFileUtils.getCacheDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + StringDecoder.decode("", "")));//result uri
        if (sourceUri != null && destinationUri != null) {
            try {
                // A setup exception closes the screen and shows the image-not-found toast.
                binding.cropView.getCropImageView().setImageUri(sourceUri, destinationUri);
            } catch (Exception e) {
                finish();
                Toast.makeText(this, R.string.image_not_found, Toast.LENGTH_LONG).show();
            }
        } else {
            finish();
            Toast.makeText(this, R.string.image_not_found, Toast.LENGTH_LONG).show();
        }
    }

    private void initiateRootViews() {
        binding.cropView.getCropImageView().setTransformImageListener(new TransformImageView.TransformImageListener() {
            @Override
            public void onRotate(float currentAngle) {
            }

            @Override
            public void onScale(float currentScale) {
            }

            @Override
            public void onLoadComplete() {
                // show crop overlay view
                binding.cropView.getOverlayView().setVisibility(View.VISIBLE);
                // can scroll now
                binding.cropView.getCropImageView().setGestureEnabled(true);
            }

            @Override
            public void onLoadFailure(@NonNull Exception e) {
                e.printStackTrace();
                finish();
                Toast.makeText(PhotoCropActivity.this, R.string.image_not_found, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fills up to five ratio chips; chips beyond the option count become invisible and options
     * beyond five are ignored, so three options hide chips four and five.
     */
    private void setupAspectRatioOptions() {
        final List<LayoutCropRatioBinding> lineBindingList = Arrays.asList(
                binding.ratioOne,
                binding.ratioTwo,
                binding.ratioThree,
                binding.ratioFour,
                binding.ratioFive
        );
        final List<CropConfig.AspectRatio> ratioOptions = input.getConfig().getAspectRatioOptions();
        final int usableSize = lineBindingList.size();
        final int dataSize = ratioOptions.size();
        for (int i = dataSize; i < usableSize; i++) {
            lineBindingList.get(i).getRoot().setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < Math.min(usableSize, dataSize); i++) {
            float crop = ratioOptions.get(i).getValue();
            // frame size in percent, keeping the option's ratio
            float w1 = (float) Math.sqrt(4f / 9f * crop);
            float h1 = w1 / crop;
            int finalI = i;
            final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) lineBindingList.get(i).ratioFrame.getLayoutParams();
            params.matchConstraintPercentWidth = w1;
            params.matchConstraintPercentHeight = h1;
            lineBindingList.get(i).ratioFrame.setLayoutParams(params);
            lineBindingList.get(i).ratioLabel.setText(ratioOptions.get(i).getLabel());
            lineBindingList.get(i).rootLayout.setSelected(i == 0);
            lineBindingList.get(i).getRoot().setOnClickListener(v -> onAspectRatioSelected(ratioOptions, finalI, usableSize, lineBindingList, v));
        }
        // Runs the first chip's click listener so its ratio reaches the crop view; this needs the
        // listeners set in the loop above.
        lineBindingList.get(0).getRoot().callOnClick();
    }

    private void bindClickListeners() {
        binding.backButton.setOnClickListener(this::onBackClicked);
        binding.confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    /**
     * Stores the chosen ratio, sends it to the crop image view, and marks only the tapped chip as
     * selected across all five.
     */
    private void onAspectRatioSelected(List<CropConfig.AspectRatio> ratioOptions, int position, int usableSize, List<LayoutCropRatioBinding> lineBindingList, View v) {
        this.aspectRatio = ratioOptions.get(position).getValue();
        this.binding.cropView.getCropImageView().setTargetAspectRatio(this.aspectRatio);
        // 选中态
        for (int i = 0; i < usableSize; i++) {
            lineBindingList.get(i).rootLayout.setSelected(i == position);
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onConfirmClicked(View view) {
        cropAndSaveImage();
    }


    private void cropAndSaveImage() {
        // Compresses to JPEG at quality 100; the callback receives either the written file URI or
        // a failure.
        binding.cropView.getCropImageView().cropAndSaveImage(Bitmap.CompressFormat.JPEG, 100, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                // Drops the result if the activity was destroyed while cropping ran.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    return;
                }
                final CropStep.Output output = new CropStep.Output(resultUri.getPath(), input.getBusinessType());
                complete(output);
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                finish();
                Toast.makeText(PhotoCropActivity.this, R.string.image_not_found, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Padding is 16dp left and right and 30dp top and bottom, converted to pixels for the current
     * screen.
     */
    public int getHorizontalPadding() {
        return DisplayUtils.dpToPx(this, 16);
    }

    public int getVerticalPadding() {
        return DisplayUtils.dpToPx(this, 30);
    }

    public int getCropFrameStrokeWidth() {
        return DisplayUtils.dpToPx(this, 2);
    }
}
