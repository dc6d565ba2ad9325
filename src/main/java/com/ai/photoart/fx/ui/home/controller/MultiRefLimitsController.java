/*
 * Decides which media types may still be added to a multi-reference selection, and turns validator
 * violations into dialog text. getAllowedAddTypes counts the current items of each type against
 * the SeedanceMultiRefLimits and, for video and audio, also sums their durations. The resulting
 * set has the shape the upload adapter's setAllowedTypes accepts. getRejectTitle and
 * getRejectDescription map each LimitViolation subclass to a string resource and its format
 * arguments, and showRejectDialog combines the two into a text dialog. No fields are kept, so
 * results depend only on the arguments.
 */
package com.ai.photoart.fx.ui.home.controller;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.multiref.MultiRefValidator;
import com.ai.photoart.fx.material.limits.AudioLimits;
import com.ai.photoart.fx.material.limits.ImageLimits;
import com.ai.photoart.fx.material.limits.SeedanceMultiRefLimits;
import com.ai.photoart.fx.material.limits.VideoLimits;
import com.ai.photoart.fx.model.MultiRefItem;
import com.ai.photoart.fx.model.MediaType;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.UploadGuidelinesDialogFragment;
import com.generator.art.ai.R;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class MultiRefLimitsController {

    /**
     * Refuses once the audio count reaches its maximum. A non-positive total cap means there is no
     * total limit. Otherwise there must be room left for the shortest allowed clip: with a cap of
     * 15000 and a minimum of 2000, 13000 ms used gives 15000, which is not below the cap, so the
     * type is refused; 12000 ms used allows it.
     */
    private boolean canAddAudio(List<MultiRefItem> items, AudioLimits rules) {
        int currentCount = countByType(items, MediaType.AUDIO);
        if (currentCount >= rules.getMaxCount()) {
            return false;
        }
        if (rules.getMaxTotalDurationMs() <= 0L) {
            return true;
        }
        long currentDuration = totalDurationByType(items, MediaType.AUDIO);
        return currentDuration + rules.getSingleDurationMinMs() < rules.getMaxTotalDurationMs();
    }

    /**
     * Images are limited by count only.
     */
    private boolean canAddImage(List<MultiRefItem> items, ImageLimits rules) {
        return countByType(items, MediaType.IMAGE) < rules.getMaxCount();
    }

    /**
     * Applies the same count, then remaining-duration rule as canAddAudio, using the video limits.
     */
    private boolean canAddVideo(List<MultiRefItem> items, VideoLimits rules) {
        int currentCount = countByType(items, MediaType.VIDEO);
        if (currentCount >= rules.getMaxCount()) {
            return false;
        }
        if (rules.getMaxTotalDurationMs() <= 0L) {
            return true;
        }
        long currentDuration = totalDurationByType(items, MediaType.VIDEO);
        return currentDuration + rules.getSingleDurationMinMs() < rules.getMaxTotalDurationMs();
    }

    private int countByType(List<MultiRefItem> items, MediaType type) {
        int count = 0;
        for (MultiRefItem item : items) {
            if (item.getMediaType() == type) {
                count++;
            }
        }
        return count;
    }

    /**
     * Localized type name for the descriptions. Unhandled types give an empty string, so that slot
     * in the text is left blank.
     */
    private String getTypeLabel(Context context, MediaType type) {
        switch (type) {
            case IMAGE:
                return context.getString(R.string.media_type_image);
            case VIDEO:
                return context.getString(R.string.media_type_video);
            case AUDIO:
                return context.getString(R.string.media_type_audio);
            default:
                return "";
        }
    }

    /**
     * Sums durations only for items of the given type; other types never count toward this cap.
     */
    private long totalDurationByType(List<MultiRefItem> items, MediaType type) {
        long total = 0L;
        for (MultiRefItem item : items) {
            if (item.getMediaType() == type) {
                total += item.getDurationMs();
            }
        }
        return total;
    }

    @NonNull
    public Set<MediaType> getAllowedAddTypes(@NonNull List<MultiRefItem> items, @NonNull SeedanceMultiRefLimits limits) {
        // Each type is checked on its own, so any combination can result, including an empty set
        // once every type is full.
        Set<MediaType> allowed = EnumSet.noneOf(MediaType.class);
        if (canAddImage(items, limits.getImage())) {
            allowed.add(MediaType.IMAGE);
        }
        if (canAddVideo(items, limits.getVideo())) {
            allowed.add(MediaType.VIDEO);
        }
        if (canAddAudio(items, limits.getAudio())) {
            allowed.add(MediaType.AUDIO);
        }
        return allowed;
    }

    @NonNull
    public String getRejectDescription(@NonNull Context context, @NonNull MultiRefValidator.LimitViolation violation) {
        if (violation instanceof MultiRefValidator.LimitViolation.FileSizeViolation) {
            MultiRefValidator.LimitViolation.FileSizeViolation sizeViolation = (MultiRefValidator.LimitViolation.FileSizeViolation) violation;
             // Bytes are converted to whole mebibytes by truncation: 31457280 becomes 30, and
             // 31457279 becomes 29.
             return context.getString(R.string.multi_ref_reject_size_desc, getTypeLabel(context, sizeViolation.getType()), sizeViolation.getMaxSize() / (1024L * 1024L));
        } else if (violation instanceof MultiRefValidator.LimitViolation.AspectRatioViolation) {
            MultiRefValidator.LimitViolation.AspectRatioViolation aspectRatio = (MultiRefValidator.LimitViolation.AspectRatioViolation) violation;
             return context.getString(R.string.multi_ref_reject_aspect_desc, getTypeLabel(context, aspectRatio.getType()), aspectRatio.getMin(), aspectRatio.getMax());
        } else if (violation instanceof MultiRefValidator.LimitViolation.DimensionViolation) {
            MultiRefValidator.LimitViolation.DimensionViolation pixelLength = (MultiRefValidator.LimitViolation.DimensionViolation) violation;
             return context.getString(R.string.multi_ref_reject_pixel_length_desc, getTypeLabel(context, pixelLength.getType()), pixelLength.getMin(), pixelLength.getMax(), pixelLength.getWidth(), pixelLength.getHeight());
        } else if (violation instanceof MultiRefValidator.LimitViolation.PixelAreaViolation) {
            MultiRefValidator.LimitViolation.PixelAreaViolation pixelArea = (MultiRefValidator.LimitViolation.PixelAreaViolation) violation;
             return context.getString(R.string.multi_ref_reject_pixel_area_desc, getTypeLabel(context, pixelArea.getType()), pixelArea.getMin(), pixelArea.getMax());
        } else if (violation instanceof MultiRefValidator.LimitViolation.DurationViolation) {
            MultiRefValidator.LimitViolation.DurationViolation durationViolation = (MultiRefValidator.LimitViolation.DurationViolation) violation;
             // Milliseconds become whole seconds by truncation, so a 2500 ms minimum is shown as
             // 2.
             return context.getString(R.string.multi_ref_reject_single_duration_desc, getTypeLabel(context, durationViolation.getType()), durationViolation.getMin() / 1000L, durationViolation.getMax() / 1000L);
        } else if (violation instanceof MultiRefValidator.LimitViolation.CountViolation) {
            MultiRefValidator.LimitViolation.CountViolation countViolation = (MultiRefValidator.LimitViolation.CountViolation) violation;
             return context.getString(R.string.multi_ref_reject_max_count_desc, countViolation.getMax(), getTypeLabel(context, countViolation.getMediaType()));
        } else if (violation instanceof MultiRefValidator.LimitViolation.TotalDurationViolation) {
            MultiRefValidator.LimitViolation.TotalDurationViolation totalDuration = (MultiRefValidator.LimitViolation.TotalDurationViolation) violation;
             // The total cap is shown in whole seconds; 15999 ms is shown as 15.
             return context.getString(R.string.multi_ref_reject_total_duration_desc, getTypeLabel(context, totalDuration.getType()), totalDuration.getMax() / 1000L);
        } else if (violation instanceof MultiRefValidator.LimitViolation.FpsViolation) {
            MultiRefValidator.LimitViolation.FpsViolation fpsViolation = (MultiRefValidator.LimitViolation.FpsViolation) violation;
             return context.getString(R.string.multi_ref_reject_fps_desc, fpsViolation.getMin(), fpsViolation.getMax(), fpsViolation.getActual());
        } else if (violation instanceof MultiRefValidator.LimitViolation.MissingDurationViolation) {
            MultiRefValidator.LimitViolation.MissingDurationViolation missingDurationViolation = (MultiRefValidator.LimitViolation.MissingDurationViolation) violation;
             return context.getString(R.string.multi_ref_reject_metadata_missing_desc, missingDurationViolation.getMessage(), getTypeLabel(context, missingDurationViolation.getType()));
        }
        return "";
    }

    /**
     * Falls through to the metadata-missing title for MissingDurationViolation and for any other
     * unmatched subclass. getRejectDescription returns an empty text in that second case.
     */
    public int getRejectTitle(@NonNull MultiRefValidator.LimitViolation violation) {
        if (violation instanceof MultiRefValidator.LimitViolation.FileSizeViolation) {
             return R.string.multi_ref_reject_size_title;
        } else if (violation instanceof MultiRefValidator.LimitViolation.AspectRatioViolation) {
             return R.string.multi_ref_reject_aspect_title;
        } else if (violation instanceof MultiRefValidator.LimitViolation.DimensionViolation) {
             return R.string.multi_ref_reject_pixel_length_title;
        } else if (violation instanceof MultiRefValidator.LimitViolation.PixelAreaViolation) {
             return R.string.multi_ref_reject_pixel_area_title;
        } else if (violation instanceof MultiRefValidator.LimitViolation.DurationViolation) {
             return R.string.multi_ref_reject_single_duration_title;
        } else if (violation instanceof MultiRefValidator.LimitViolation.CountViolation) {
             return R.string.multi_ref_reject_max_count_title;
        } else if (violation instanceof MultiRefValidator.LimitViolation.TotalDurationViolation) {
             return R.string.multi_ref_reject_total_duration_title;
        } else if (violation instanceof MultiRefValidator.LimitViolation.FpsViolation) {
             return R.string.multi_ref_reject_fps_title;
        } else {
            return R.string.multi_ref_reject_metadata_missing_title;
        }
    }

    /**
     * Forwards directly to the guidelines dialog, which receives the optional selection error text
     * unchanged.
     */
    public void showGuidelines(@NonNull FragmentManager fragmentManager, @NonNull SeedanceMultiRefLimits limits, @Nullable String selectionError) {
        UploadGuidelinesDialogFragment.showGuidelines(fragmentManager, limits, selectionError);
    }

    /**
     * Resolves the title resource and the formatted description for the same violation, then shows
     * them in a plain text dialog with null as the final argument.
     */
    public void showRejectDialog(
            @NonNull FragmentManager fragmentManager,
            @NonNull Context context,
            @NonNull MultiRefValidator.LimitViolation violation
    ) {
        CommonDialogFragment.showTextDialog(
                fragmentManager,
                context.getString(getRejectTitle(violation)),
                getRejectDescription(context, violation),
                null
        );
    }
}
