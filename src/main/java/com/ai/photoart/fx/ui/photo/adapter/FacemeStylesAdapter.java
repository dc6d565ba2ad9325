/*
 * Binds each style tile in a list of photo styles, choosing its look from several caller-supplied
 * queues and a map of results. The setters store the caller's collections by reference and call no
 * notify, so a caller that later changes them sees the change only when a row is next bound. bind
 * checks the queues in a fixed order (finished, processing, queued, new, then default), and the
 * first match decides which icons and overlays are visible. Taps on a tile are passed, with the
 * style last bound to it, to the listener set through setClickListener.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsResult;
import com.ai.photoart.fx.databinding.ItemFacemeStyleBinding;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.generator.art.ai.R;

import java.util.HashMap;
import java.util.Queue;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class FacemeStylesAdapter extends DataBoundListAdapter<PhotoStyle, ItemFacemeStyleBinding> {

    /**
     * Receives the style of a tapped tile and that tile's root view; when no listener is set, taps
     * are ignored.
     */
    public interface OnStyleClickListener {
        /**
         * Fire when click style
         */
        void onStyleClick(PhotoStyle style, View view);
    }

    private OnStyleClickListener clickListener;

    /**
     * Styles being processed now; a tile found here shows only the bottom overlay over its blurred
     * preview.
     */
    private Queue<PhotoStyle> processingStyles;

    /**
     * Styles waiting their turn; a tile found here shows the top overlay unless it is also
     * finished or processing.
     */
    private Queue<PhotoStyle> queuedStyles;

    /**
     * New style collection
     */
    private Queue<PhotoStyle> newStyles;

    /**
     * Default style collection
     */
    private Queue<PhotoStyle> defaultStyles;

    /**
     * Styles that have a result; membership here wins over every other queue and switches the tile
     * to the result image.
     */
    private Queue<PhotoStyle> finishedStyles;

    /**
     * Maps a finished style to its result, whose photo path is loaded into the right icon; lookups
     * use PhotoStyle's equals and hashCode, and a missing entry is tolerated.
     */
    private HashMap<PhotoStyle, PhotoStyleParamsResult> styleParams;

    @Override
    protected void bind(ItemFacemeStyleBinding binding, PhotoStyle item) {
        // A null item leaves the row exactly as it was last bound.
        if (item == null) {
            return;
        }

        binding.setStyle(item);
        Context context = binding.getRoot().getContext();
        try {
            // Queue.contains is a linear scan using PhotoStyle's equals, so each bind costs up to
            // one pass over every queue that is set.
            if (finishedStyles != null
                    && finishedStyles.contains(item)) {
                // The map is read twice; when the map or its entry is missing, the load falls back
                // to an empty path.
                String imgPath = (styleParams != null
                        && styleParams.get(item) != null)
                        ? styleParams.get(item).getPhotoPath() : "";
                Glide.with(context)
                        .load(imgPath)
                        .placeholder(R.color.color_black_900)
                        .into(binding.rightIcon);

                // The blurred preview and every overlay are hidden here, because a recycled row
                // may still show them from a style it held before.
                binding.leftIcon.setVisibility(View.INVISIBLE);
                binding.centerIcon.setVisibility(View.INVISIBLE);
                binding.rightIcon.setVisibility(View.VISIBLE);
                binding.shapeImage.setVisibility(View.INVISIBLE);
                binding.topLayout.setVisibility(View.INVISIBLE);
                binding.bottomLayout.setVisibility(View.INVISIBLE);
                binding.badgeIcon.setVisibility(View.VISIBLE);
            } else {
                // Radius 25 with sampling 4: the preview is scaled to a quarter of its width and
                // height before blurring, which softens it further and makes the blur cheaper.
                BlurTransformation transformation = new BlurTransformation(25, 4);
                // the same bitmap transformation is applied to animated WebP previews
                Glide.with(context)
                        .load(item.getPreviewPic())
                        .placeholder(R.color.color_black_800)
                        .transform(transformation)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                        .into(binding.leftIcon);
                // Unfinished tiles show the blurred preview and the center icon and hide the
                // result image; the branch below picks the overlay.
                binding.leftIcon.setVisibility(View.VISIBLE);
                binding.centerIcon.setVisibility(View.VISIBLE);

                binding.rightIcon.setVisibility(View.INVISIBLE);
                // Processing is checked before queued, so a style present in both queues is drawn
                // as processing.
                if (processingStyles != null
                        && processingStyles.contains(item)) {
                    // processing
                    binding.shapeImage.setVisibility(View.INVISIBLE);
                    binding.topLayout.setVisibility(View.INVISIBLE);
                    binding.bottomLayout.setVisibility(View.VISIBLE);
                    binding.badgeIcon.setVisibility(View.INVISIBLE);
                } else if (queuedStyles != null && queuedStyles.contains(item)) {
                    // queued
                    binding.shapeImage.setVisibility(View.INVISIBLE);
                    binding.topLayout.setVisibility(View.VISIBLE);
                    binding.bottomLayout.setVisibility(View.INVISIBLE);
                    binding.badgeIcon.setVisibility(View.INVISIBLE);
                } else if (newStyles != null
                        && newStyles.contains(item)) {
                    // New styles get the shape image and none of the other overlays.
                    binding.shapeImage.setVisibility(View.VISIBLE);
                    binding.topLayout.setVisibility(View.INVISIBLE);
                    binding.bottomLayout.setVisibility(View.INVISIBLE);
                    binding.badgeIcon.setVisibility(View.INVISIBLE);
                } else {
                    // Default styles and styles in no queue look the same: all four overlays are
                    // hidden, leaving only the blurred preview and center icon.
                    if (defaultStyles != null && defaultStyles.contains(item)) {
                        binding.shapeImage.setVisibility(View.INVISIBLE);
                        binding.topLayout.setVisibility(View.INVISIBLE);
                        binding.bottomLayout.setVisibility(View.INVISIBLE);
                        binding.badgeIcon.setVisibility(View.INVISIBLE);
                    } else {
                        binding.shapeImage.setVisibility(View.INVISIBLE);
                        binding.topLayout.setVisibility(View.INVISIBLE);
                        binding.bottomLayout.setVisibility(View.INVISIBLE);
                        binding.badgeIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }

        } catch (Exception e) {
            // A failure while binding is only logged; views already updated keep their new state,
            // and the rest keep whatever the recycled row last showed.
            e.printStackTrace();
        }
    }

    @Override
    protected boolean areItemsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
        // Returning false for every pair means no two items are ever judged the same, whatever
        // their fields hold.
        return false;
    }

    @Override
    protected boolean areContentsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
        // Likewise, contents never count as equal, so a changed item is never treated as
        // unchanged.
        return false;
    }

    @NonNull
    @Override
    protected ItemFacemeStyleBinding createBinding(ViewGroup parent) {
        ItemFacemeStyleBinding binding = ItemFacemeStyleBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);

        // The listener is attached once per inflated binding and reads the style at tap time, so
        // it reports the style most recently bound to that row.
        binding.getRoot().setOnClickListener(view -> onItemClicked(binding, view));
        return binding;
    }

    private void onItemClicked(ItemFacemeStyleBinding binding, View view) {
        if (null != clickListener) {
            // The root view is passed rather than the clicked view; since the listener sits on the
            // root, both are the same view.
            clickListener.onStyleClick(binding.getStyle(), binding.getRoot());
        }
    }

    /**
     * Only stored; rows already on screen keep their old result image until they are bound again.
     */
    public void setStyleParams(HashMap<PhotoStyle, PhotoStyleParamsResult> styleParams) {
        this.styleParams = styleParams;
    }

    public void setFinishedStyles(Queue<PhotoStyle> finishedStyles) {
        this.finishedStyles = finishedStyles;
    }

    public void setQueuedStyles(Queue<PhotoStyle> queuedStyles) {
        this.queuedStyles = queuedStyles;
    }

    public void setProcessingStyles(Queue<PhotoStyle> processingStyles) {
        this.processingStyles = processingStyles;
    }

    public void setClickListener(OnStyleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDefaultStyles(Queue<PhotoStyle> defaultStyles) {
        this.defaultStyles = defaultStyles;
    }

    public void setNewStyles(Queue<PhotoStyle> newStyles) {
        this.newStyles = newStyles;
    }
}
