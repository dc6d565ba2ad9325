/*
 * Builds a dialog that lists the upload limits for image, video and audio references from a
 * SeedanceMultiRefLimits, using its defaults when none was assigned. The static helpers create the
 * fragment, set the limits, the optional warning and the aggregate flag, then show it.
 * onCreateView turns each media type into a main line followed by a detail line in the secondary
 * colour. With showAggregateLimits on, the main lines carry maximum counts and a total-duration
 * line may appear. Otherwise plain titles are used and the total line stays hidden.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.DialogUploadGuidelinesBinding;
import com.ai.photoart.fx.material.limits.MediaDimensionLimits;
import com.ai.photoart.fx.material.limits.SeedanceMultiRefLimits;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;
import com.generator.art.ai.R;

import java.util.Locale;

public class UploadGuidelinesDialogFragment extends BaseDialogFragment {

    private DialogUploadGuidelinesBinding binding;
    private SeedanceMultiRefLimits limits;
    private String warningText;
    /**
     * Defaults to true. Only showGuidelinesWithOptions can set it to false.
     */
    private boolean showAggregateLimits = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DialogUploadGuidelinesBinding.inflate(inflater, container, false);
        // A fragment whose limits were never assigned falls back to the default limits instead of
        // failing below.
        if (limits == null) {
            limits = SeedanceMultiRefLimits.defaults();
        }
        MediaDimensionLimits imageDimensions = limits.getImage().getDimensions();
        // With aggregate limits, the image line includes the maximum image count. Otherwise it
        // shows only the title.
        String imageMain = showAggregateLimits
                ? getString(R.string.guideline_image_main, limits.getImage().getMaxCount())
                : getString(R.string.guideline_image_title);
        String imageDetail = getString(
                R.string.guideline_image_detail,
                formatFileSize(limits.getImage().getMaxSizeBytes()),
                formatAspectRatio(imageDimensions.getAspectRatioMin()),
                formatAspectRatio(imageDimensions.getAspectRatioMax()),
                imageDimensions.getPixelLengthMax()
        );
        binding.changeOriginButton.setText(buildSpannedText(imageMain, imageDetail));

        MediaDimensionLimits videoDimensions = limits.getVideo().getDimensions();
        String videoMain = showAggregateLimits
                ? getString(R.string.guideline_video_main, limits.getVideo().getMaxCount())
                : getString(R.string.guideline_video_title);
        String videoDetail = getString(
                R.string.guideline_video_detail,
                formatFileSize(limits.getVideo().getMaxSizeBytes()),
                formatDurationRange(limits.getVideo().getSingleDurationMinMs(), limits.getVideo().getSingleDurationMaxMs()),
                formatAspectRatio(videoDimensions.getAspectRatioMin()),
                formatAspectRatio(videoDimensions.getAspectRatioMax()),
                videoDimensions.getPixelLengthMax()
        );
        binding.gridPhotoButton.setText(buildSpannedText(videoMain, videoDetail));

        String audioMain = showAggregateLimits
                ? getString(R.string.guideline_audio_main, limits.getAudio().getMaxCount())
                : getString(R.string.guideline_audio_title);
        String audioDetail = getString(
                R.string.guideline_audio_detail,
                formatFileSize(limits.getAudio().getMaxSizeBytes()),
                formatDurationRange(limits.getAudio().getSingleDurationMinMs(), limits.getAudio().getSingleDurationMaxMs())
        );
        binding.boostButton.setText(buildSpannedText(audioMain, audioDetail));
        // Uses the larger of the video and audio totals. For example, 60000 ms and 30000 ms give
        // 60000 ms, rendered from 60 seconds.
        long totalDurationMs = Math.max(limits.getVideo().getMaxTotalDurationMs(), limits.getAudio().getMaxTotalDurationMs());
        // A total of zero or less hides the line even when aggregate limits are shown.
        if (showAggregateLimits && totalDurationMs > 0) {
            binding.customContainer.setText(getString(R.string.guideline_total_duration, formatDurationSeconds(totalDurationMs)));
            binding.customContainer.setVisibility(View.VISIBLE);
        } else {
            binding.customContainer.setVisibility(View.GONE);
        }
        // An empty or null warning hides the warning row.
        if (!TextUtils.isEmpty(warningText)) {
            binding.imageEditorButton.setText(warningText);
            binding.imageEditorButton.setVisibility(View.VISIBLE);
        } else {
            binding.imageEditorButton.setVisibility(View.GONE);
        }
        binding.backButton.setOnClickListener(this::onCloseClick);
        return binding.getRoot();
    }

    // Main text followed by the detail text drawn in the secondary color
    private SpannableString buildSpannedText(String main, String detail) {
        String full = main + " " + detail;
        SpannableString spannable = new SpannableString(full);
        // The span starts at main.length(), so it covers the joining space too. A 6-char main and
        // an 11-char detail give an 18-char string coloured from 6 to 18.
        spannable.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.text_secondary)),
                main.length(),
                full.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannable;
    }

    private static String formatDurationSeconds(long durationMs) {
        // Integer division drops the fraction, so 15500 ms gives 15.
        return durationMs / 1000L + StringDecoder.decode("", "");
    }

    private static String formatDurationRange(long minMs, long maxMs) {
        long minSeconds = minMs / 1000L;
        long maxSeconds = maxMs / 1000L;
        // A minimum under one second, such as 500 ms, truncates to 0 and falls through to the
        // max-only wording.
        if (minSeconds > 0L) {
            return minSeconds + StringDecoder.decode("", "") + maxSeconds + StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "") + maxSeconds + StringDecoder.decode("", "");
    }

    private static String formatAspectRatio(float ratio) {
        // Whole ratios such as 2.0 are printed as the long value 2, and fractional ones such as
        // 0.5 use the float pattern. Locale.ENGLISH keeps the decimal separator a dot on every
        // device.
        if (ratio == Math.floor(ratio)) {
            return String.format(Locale.ENGLISH, StringDecoder.decode("", ""), (long) ratio);
        }
        return String.format(Locale.ENGLISH, StringDecoder.decode("", ""), ratio);
    }

    private static String formatFileSize(long sizeBytes) {
        // Converts bytes to mebibytes. 31457280 gives exactly 30.0 and takes the integer pattern,
        // while 1572864 gives 1.5 and the one-decimal pattern.
        double mb = sizeBytes / (1024d * 1024d);
        if (mb == Math.floor(mb)) {
            return String.format(Locale.ENGLISH, AppSettings.key(StringDecoder.decode("", ""), "%d MB"), (long) mb);
        }
        return String.format(Locale.ENGLISH, AppSettings.key(StringDecoder.decode("", ""), "%.1f MB"), mb);
    }

    private void onCloseClick(View v) {
        dismissAllowingStateLoss();
    }

    public static void showGuidelines(FragmentManager manager,
                                      @NonNull SeedanceMultiRefLimits limits,
                                      @Nullable String warningText) {
        // Shows the aggregate counts and total duration by default.
        showGuidelinesWithOptions(manager, limits, warningText, true);
    }

    public static void showGuidelinesWithOptions(FragmentManager manager,
                                                 @NonNull SeedanceMultiRefLimits limits,
                                                 @Nullable String warningText,
                                                 boolean showAggregateLimits) {
        // Creating and showing both sit inside the try, so a failure is only printed and the
        // caller gets no signal.
        try {
            UploadGuidelinesDialogFragment dialog = new UploadGuidelinesDialogFragment();
            dialog.limits = limits;
            dialog.warningText = warningText;
            dialog.showAggregateLimits = showAggregateLimits;
            dialog.show(manager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
