/*
 * Shows a scrolling list made of one "add" tile for each currently allowed media type, followed by
 * one tile for each selected reference item, and reports taps back through an optional callback.
 * getEnabledTypes splits adapter positions into two ranges: positions below its length bind type
 * tiles, and the rest are offset into the items list. setAllowedTypes, setItems and removeItem
 * replace state and redraw the whole list. Callers read the items list and derive per-item labels
 * and upload entries from it. Both tile kinds share one inflated layout and only toggle which
 * section is visible.
 */
package com.ai.photoart.fx.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.common.utils.MediaRefUtils;
import com.ai.photoart.fx.databinding.ItemMultiRefUploadBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.model.MultiRefItem;
import com.ai.photoart.fx.model.MediaType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MultiRefUploadAdapter extends RecyclerView.Adapter<MultiRefUploadAdapter.ItemViewHolder> {

    /**
     * Host-side receiver for taps; the index arguments are positions in the items list, not
     * adapter positions.
     */
    public interface UploadCallback {

        void onTypeClicked(MediaType type);

        void onItemRemoved(int index);

        void onItemPreviewClicked(int index, View view);
    }

    /**
     * Immutable value built by buildUploadEntries, pairing each item's label and media type with
     * its preview URL or, failing that, its file path.
     */
    public static class UploadEntry {

        public final String label;
        public final String filePath;
        public final MediaType mediaType;

        public UploadEntry(String label, String filePath, MediaType mediaType) {
            this.label = label;
            this.filePath = filePath;
            this.mediaType = mediaType;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ItemMultiRefUploadBinding binding;

        ItemViewHolder(@NonNull ItemMultiRefUploadBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Each handler reads the callback when the tap happens, so a listener set after binding
         * still receives it; nothing happens while no listener is set.
         */
        private void onPreviewClick(int index, View view) {
            if (callback != null) {
                callback.onItemPreviewClicked(index, view);
            }
        }

        private void onRemoveClick(int index, View view) {
            if (callback != null) {
                callback.onItemRemoved(index);
            }
        }

        private void onTypeClick(MediaType type, View view) {
            if (callback != null) {
                callback.onTypeClicked(type);
            }
        }

        /**
         * Shows the media section and numbers the label within the item's own type, computed from
         * the full items list, so removing an earlier item of the same type renumbers later ones.
         */
        void bindMediaItem(MultiRefItem item, int index) {
            Context ctx = itemView.getContext();
            binding.layoutAddType.setVisibility(View.GONE);
            binding.layoutMedia.setVisibility(View.VISIBLE);
            int displayIndex = MediaRefUtils.getIndexInType(items, item.getMediaType(), index);
            binding.tvLabel.setText(MediaRefUtils.getDisplayName(ctx, item.getMediaType(), displayIndex));
            // Audio has no picture, so any pending Glide request on this recycled view is cleared
            // first; otherwise an older image load could finish later and overwrite the static
            // icon.
            if (item.getMediaType() == MediaType.AUDIO) {
                Glide.with(binding.ivThumbnail.getContext()).clear(binding.ivThumbnail);
                binding.ivThumbnail.setImageResource(R.drawable.ic_multi_ref_thumbnail_audio);
            } else {
            // The preview URL takes precedence over the local file path, the same order
            // buildUploadEntries uses.
            String model = item.getPreviewUrl() != null ? item.getPreviewUrl() : item.getFilePath();
            Glide.with(binding.ivThumbnail.getContext())
                .load(model)
                .priority(Priority.IMMEDIATE)
                .into(binding.ivThumbnail);
            }

            // A zero resource means no duration badge, which getDurationIcon returns for every
            // type except audio and video.
            int durationIconRes = getDurationIcon(item.getMediaType());
            if (durationIconRes == 0) {
                binding.layoutDuration.setVisibility(View.GONE);
            } else {
                binding.layoutDuration.setVisibility(View.VISIBLE);
                binding.ivDurationIcon.setImageResource(durationIconRes);
                binding.tvDuration.setText(formatDuration(item.getDurationMs()));
            }
            // The listeners capture the index at bind time; every mutator calls
            // notifyDataSetChanged, so all holders are rebound and the captured indexes stay
            // current.
            binding.btnRemove.setOnClickListener(v -> onRemoveClick(index, v));
            binding.ivThumbnail.setOnClickListener(v -> onPreviewClick(index, v));
        }

        /**
         * Shows the add section for one allowed type; a tap reports the type rather than any
         * index.
         */
        void bindTypeItem(MediaType type) {
            Context ctx = itemView.getContext();
            binding.layoutAddType.setVisibility(View.VISIBLE);
            binding.layoutMedia.setVisibility(View.GONE);

            binding.tvLabel.setText(MediaRefUtils.getAddTypeLabel(ctx, type));
            binding.ivTypeIcon.setImageResource(getTypeIcon(type));
            binding.layoutAddType.setOnClickListener(v -> onTypeClick(type, v));
        }
    }

    /**
     * onCreateViewHolder ignores the view type, so these values only keep the two tile kinds in
     * separate recycling pools.
     */
    private static final int viewTypeAddType = 1;

    private static final int viewTypeMedia = 0;

    private UploadCallback callback;

    /**
     * Starts empty, so no add tiles appear until setAllowedTypes is called.
     */
    private Set<MediaType> allowedTypes = EnumSet.noneOf(MediaType.class);

    private final List<MultiRefItem> items = new ArrayList<>();

    /**
     * Integer division truncates: 125999 ms gives 125 s, then 2 minutes and 5 seconds.
     * Locale.ENGLISH keeps the formatted digits in ASCII whatever the device locale is.
     */
    private String formatDuration(long durationMs) {
        long totalSeconds = durationMs / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.ENGLISH, StringDecoder.decode("", ""), minutes, seconds);
    }

    /**
     * Walks MediaType.values() so tile order follows enum declaration order. It is rebuilt on
     * every call, and getItemCount, getItemViewType and onBindViewHolder agree on the split as
     * long as allowedTypes does not change between them.
     */
    private MediaType[] getEnabledTypes() {
        List<MediaType> enabled = new ArrayList<>();
        for (MediaType type : MediaType.values()) {
            if (allowedTypes.contains(type)) {
                enabled.add(type);
            }
        }
        return enabled.toArray(new MediaType[0]);
    }

    /**
     * Returns 0 for any type without a dedicated icon.
     */
    private int getTypeIcon(MediaType type) {
        switch (type) {
            case IMAGE:
                return R.drawable.ic_multi_ref_type_image;
            case VIDEO:
                return R.drawable.ic_multi_ref_type_video;
            case AUDIO:
                return R.drawable.ic_multi_ref_type_audio;
            default:
                return 0;
        }
    }

    @NonNull
    public List<UploadEntry> buildUploadEntries(@NonNull Context context) {
        List<UploadEntry> entries = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            MultiRefItem item = items.get(i);
            String filePath = item.getPreviewUrl() != null ? item.getPreviewUrl() : item.getFilePath();
            entries.add(new UploadEntry(getItemLabel(context, i), filePath, item.getMediaType()));
        }
        return entries;
    }

    @NonNull
    public List<String> buildItemLabels(@NonNull Context context) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            labels.add(getItemLabel(context, i));
        }
        return labels;
    }

    // The "add" buttons for the allowed types come first, followed by the selected items.
    @Override
    public int getItemCount() {
        MediaType[] types = getEnabledTypes();
        return types.length + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MediaType[] types = getEnabledTypes();
        return position < types.length ? viewTypeAddType : viewTypeMedia;
    }

    /**
     * Public so callers can use the same badge rule; 0 means no badge.
     */
    public int getDurationIcon(MediaType type) {
        switch (type) {
            case AUDIO:
                return R.drawable.ic_multi_ref_duration_auido;
            case VIDEO:
                return R.drawable.ic_multi_ref_duration_video;
            default:
                return 0;
        }
    }

    /**
     * Returns the live backing list, not a copy. Changes made through it are not redrawn until one
     * of the mutators triggers a notify.
     */
    public List<MultiRefItem> getItems() {
        return items;
    }

    @NonNull
    public String getItemLabel(@NonNull Context context, int index) {
        if (index < 0 || index >= items.size()) {
            return "";
        }
        MultiRefItem item = items.get(index);
        int displayIndex = MediaRefUtils.getIndexInType(items, item.getMediaType(), index);
        return MediaRefUtils.getLabel(context, item.getMediaType(), displayIndex);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        MediaType[] types = getEnabledTypes();
        if (position < types.length) {
            holder.bindTypeItem(types[position]);
            return;
        }
        // With two enabled types, position 3 maps to item 1. The bounds check skips positions past
        // the end of the list.
        int itemIndex = position - types.length;
        if (itemIndex < items.size()) {
            holder.bindMediaItem(items.get(itemIndex), itemIndex);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemMultiRefUploadBinding binding = ItemMultiRefUploadBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false
        );
        return new ItemViewHolder(binding);
    }

    /**
     * Out-of-range indexes are ignored without notifying.
     */
    public void removeItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.remove(index);
        notifyDataSetChanged();
    }

    public void setAllowedTypes(@NonNull Set<MediaType> allowedAddTypes) {
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, hence the empty
        // branch. Copying also keeps later changes to the caller's set out of the adapter.
        allowedTypes = allowedAddTypes.isEmpty() ? EnumSet.noneOf(MediaType.class) : EnumSet.copyOf(allowedAddTypes);
        notifyDataSetChanged();
    }

    public void setListener(UploadCallback listener) {
        callback = listener;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to newItems are not shown.
     */
    public void setItems(@NonNull List<MultiRefItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }
}
