/*
 * Lets the user pick four beauty strengths with seek bars over a preview of the chosen photo, then
 * hands them back as a SmartBeautyConfig. The photo path is read from the activity-scoped
 * ToolConfigViewModel, which the host fills before adding this fragment. onCreateView wires the
 * views, and the preview is posted to run once the container has been measured. The four int
 * fields hold the current values: each seek bar listener keeps its field and label in step, and
 * confirm copies the fields into a config for the callback given to newInstance.
 */
package com.ai.photoart.fx.ui.tools;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.beans.SmartBeautyConfig;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.databinding.FragmentConfigSmartBeautyBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.tools.viewmodel.ToolConfigViewModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.AdBannerView;
import com.quametix.common.utils.LogUtils;

import java.util.Locale;

/**
 * Smart beauty config
 */
public class ConfigSmartBeautyFragment extends BaseFragment {

    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Valid only between onCreateView and onDestroyView, where it is cleared.
     */
    private FragmentConfigSmartBeautyBinding binding;
    private ToolConfigViewModel viewModel;

    /**
     * Set only through newInstance; when it is null, confirm simply closes without reporting
     * anything.
     */
    private ToolsConfigActivity.ConfigCallback callback;

    /**
     * Starting strengths, which reset restores; they are pushed onto the seek bars at the end of
     * initViews.
     */
    private int whitening = 60;
    private int smoothing = 70;
    private int faceLifting = 40;
    private int eyeEnlarging = 50;

    private void initViewModel() {
        // Keyed by the activity rather than the fragment, so this is the same instance the host
        // activity gave the photo path to.
        viewModel = new ViewModelProvider(getActivity()).get(ToolConfigViewModel.class);
    }

    private void initViews() {
        binding.ivClose.setOnClickListener(this::onCloseClick);
        // Posted so it runs after layout, when previewContainer reports its real width and height;
        // read straight away they could still be zero and the fit maths would break.
        binding.previewContainer.post(this::loadPreview);
        binding.btnReset.setOnClickListener(this::onResetClick);
        binding.btnConfirm.setOnClickListener(this::onConfirmClick);
        binding.seekBarWhitening.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the value confirm will send, whether it came from a drag or from a
                // setProgress call in this class.
                whitening = progress;
                binding.tvWhiteningProgress.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        binding.seekBarSmoothing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                smoothing = progress;
                binding.tvSmoothingProgress.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        binding.seekBarFaceLifting.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                faceLifting = progress;
                binding.tvFaceLiftingProgress.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        binding.seekBarEyeEnlarging.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eyeEnlarging = progress;
                binding.tvEyeEnlargingProgress.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Each title is formatted with an empty argument; the number is shown in the separate
        // progress label instead.
        binding.tvWhiteningTitle.setText(getString(R.string.beauty_custom_whitening_value, ""));
        binding.tvSmoothingTitle.setText(getString(R.string.beauty_custom_smoothing_value, ""));
        binding.tvFaceLiftingTitle.setText(getString(R.string.beauty_custom_faceLifting_value, ""));
        binding.tvEyeEnlargingTitle.setText(getString(R.string.beauty_custom_eyeEnlarging_value, ""));

        // Done after the listeners are attached so the change also fills the progress labels
        // through onProgressChanged.
        binding.seekBarWhitening.setProgress(whitening);
        binding.seekBarSmoothing.setProgress(smoothing);
        binding.seekBarFaceLifting.setProgress(faceLifting);
        binding.seekBarEyeEnlarging.setProgress(eyeEnlarging);
    }

    private void onCloseClick(View view) {
        closeFragment();
    }

    /**
     * Putting the bars back to the defaults also rewrites their labels, since each setProgress
     * that changes a value reaches the listeners.
     */
    private void onResetClick(View view) {
        whitening = 60;
        smoothing = 70;
        faceLifting = 40;
        eyeEnlarging = 50;

        binding.seekBarWhitening.setProgress(60);
        binding.seekBarSmoothing.setProgress(smoothing);
        binding.seekBarFaceLifting.setProgress(faceLifting);
        binding.seekBarEyeEnlarging.setProgress(eyeEnlarging);
    }

    private void onConfirmClick(View view) {
        if (null != callback) {
            // Built from the fields, so it carries the last values the bars showed.
            SmartBeautyConfig config = new SmartBeautyConfig();
            config.setWhitening(whitening);
            config.setSmoothing(smoothing);
            config.setFaceLifting(faceLifting);
            config.setEyeEnlarging(eyeEnlarging);
            callback.onConfigReady(config);
        }

        // Runs whether or not a callback was set.
        closeFragment();
    }

    private void loadPreview() {
        // The posted call can land after the fragment has left its activity, so it stops there.
        if (null == getActivity()) {
            return;
        }

        Bitmap bitmap = BitmapUtils.decodeBitmap(viewModel.getPhotoPath());
        // When the photo cannot be decoded there is nothing to preview, so the screen logs and
        // closes.
        if (null == bitmap) {
            LogUtils.debug(logTag, StringDecoder.decode("", ""));
            closeFragment();
            return;
        }

        // fit the preview into the available area while keeping the bitmap's aspect ratio
        float bitmapRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        // With ads on, space is held back for the banner: the adaptive banner height minus what
        // the banner container already takes up, so only the extra height is removed.
        int bottomHeight = !AppSettings.shouldShowAd(getContext()) ? 0
                : AdBannerView.adaptiveHeight(getContext()) - binding.bannerContainer.getHeight();
        float maxWidth = binding.previewContainer.getWidth();
        float maxHeight = binding.previewContainer.getHeight() - bottomHeight;
        float maxRatio = maxWidth / maxHeight;

        float targetWidth;
        float targetHeight;
        // Worked example: a 1080x1600 area gives maxRatio 0.675; a 3000x2000 photo has ratio 1.5,
        // so the else branch is taken and the preview becomes 1080x720, filling the width.
        if (maxRatio > bitmapRatio) {
            targetHeight = maxHeight;
            targetWidth = maxHeight * bitmapRatio;
        } else {
            targetWidth = maxWidth;
            targetHeight = maxWidth / bitmapRatio;
        }
        // The view is resized to the fitted box so no letterbox space is left around the image.
        ViewGroup.LayoutParams layoutParams = binding.ivPreview.getLayoutParams();
        layoutParams.width = (int)targetWidth;
        layoutParams.height = (int)targetHeight;
        binding.ivPreview.setLayoutParams(layoutParams);

        // Overriding to the target size makes Glide scale the bitmap to the shown size instead of
        // keeping the full decoded resolution.
        Glide.with(this)
                .load(bitmap)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_900)
                .override((int)targetWidth, (int)targetHeight)
                .into(binding.ivPreview);
    }

    public static ConfigSmartBeautyFragment newInstance(ToolsConfigActivity.ConfigCallback callback) {
        ConfigSmartBeautyFragment fragment = new ConfigSmartBeautyFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentConfigSmartBeautyBinding.inflate(inflater, container, false);
        initViewModel();
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
