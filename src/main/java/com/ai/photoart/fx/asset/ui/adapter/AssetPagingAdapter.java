/*
 * Binds paged asset records to grid cells that show a preview image, an optional media-type and
 * duration badge, and a review status chip. Paging supplies the items, the diff callback decides
 * which rows change, and each bind rewires the click handlers to the current item. Row taps go to
 * the ItemClickListener and taps on the per-row action button go to the ItemActionListener. Either
 * listener may be unset, and then its taps are ignored. The deleting flag decides whether the
 * action button shows, and it is read at bind time only.
 */
package com.ai.photoart.fx.asset.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.asset.db.AssetEntity;
import com.ai.photoart.fx.databinding.ItemAssetBinding;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.quametix.common.utils.LogUtils;

import util.AssetFormatter;

import java.util.Objects;

/**
 * Paging3 适配器，item 布局为 item_asset.xml。
 */
public class AssetPagingAdapter extends PagingDataAdapter<AssetEntity, AssetPagingAdapter.AssetViewHolder> {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Rows count as the same asset when their ids match, and they are redrawn only when the whole
     * entity differs by equals. A change to a field that equals ignores will not refresh the cell.
     */
    private static final DiffUtil.ItemCallback<AssetEntity> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<AssetEntity>() {
                @Override
                public boolean areItemsTheSame(@NonNull AssetEntity oldItem,
                                               @NonNull AssetEntity newItem) {
                    return oldItem.readAssetId() == newItem.readAssetId();
                }

                @Override
                public boolean areContentsTheSame(@NonNull AssetEntity oldItem,
                                                  @NonNull AssetEntity newItem) {
                    return Objects.equals(oldItem, newItem);
                }
            };

    @Nullable
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(@NonNull AssetEntity entity);
    }

    public void setItemClickListener(@Nullable ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Nullable
    private ItemActionListener itemActionListener;

    public interface ItemActionListener {
        void onItemAction(@NonNull AssetEntity entity);
    }

    public void setItemActionListener(@Nullable ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    private boolean deleting;

    public AssetPagingAdapter() {
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public AssetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemAssetBinding binding = ItemAssetBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false
        );
        return new AssetViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull AssetViewHolder holder, int position) {
        // getItem may return null for placeholders, and the range check also turns an out-of-range
        // position into null. A null item gives an invisible cell with both click handlers
        // removed.
        AssetEntity item = (position >= 0 && position < getItemCount()) ? getItem(position) : null;
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + position
                + StringDecoder.decode("", "") + getItemCount()
                + StringDecoder.decode("", "") + (item != null ? item.readAssetId() : null)
                + StringDecoder.decode("", "") + (item != null ? item.readStatus() : null));
        holder.bind(item);
        // Listeners are replaced on every bind because holders are recycled. Capturing item here
        // keeps each tap tied to the entity bound at this position.
        holder.itemView.setOnClickListener(item != null
                ? v -> handleItemClick(item, v)
                : null
        );
        holder.binding.backButton.setVisibility(deleting ? View.VISIBLE : View.GONE);
        holder.binding.backButton.setOnClickListener(item != null
                ? v -> handleActionClick(item, v)
                : null);
    }

    private void handleItemClick(@NonNull AssetEntity item, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item);
        }
    }

    private void handleActionClick(@NonNull AssetEntity item, View v) {
        if (itemActionListener != null) {
            itemActionListener.onItemAction(item);
        }
    }

    /**
     * Bind reads the flag, so the change affects only rows bound afterwards. Rows already on
     * screen keep their old action button state until the adapter rebinds them.
     */
    public void setDeleting(boolean deleting) {
        this.deleting = deleting;
    }

    /**
     * Maps an asset type to its badge icon by comparing it with the keys AppSettings builds for
     * video and audio. Any other type returns 0, which bind treats as no badge.
     */
    private static int typeIconRes(@NonNull String assetType) {
        if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "video"))) {
            return R.drawable.ic_multi_ref_duration_video;
        }
        if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "audio"))) {
            return R.drawable.ic_multi_ref_duration_auido;
        }
        return 0;
    }

    static class AssetViewHolder extends RecyclerView.ViewHolder {

        private final ItemAssetBinding binding;

        AssetViewHolder(@NonNull ItemAssetBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Each branch sets every view it relies on, so a recycled holder never keeps the image,
         * badge or status of the asset it showed before.
         */
        void bind(@Nullable AssetEntity entity) {
            if (entity == null) {
                binding.getRoot().setVisibility(View.INVISIBLE);
                return;
            }
            binding.getRoot().setVisibility(View.VISIBLE);
            if (AppSettings.key(StringDecoder.decode("", ""), "audio").equals(entity.readAssetType())) {
                // Cancels any load still pending on this recycled view, so it cannot overwrite the
                // static audio thumbnail when it finishes.
                Glide.with(binding.customContainer).clear(binding.customContainer);
                binding.customContainer.setImageResource(R.drawable.ic_multi_ref_thumbnail_audio);
            } else {
                // Uses the thumbnail URL and falls back to the remote URL when the thumbnail is
                // null or empty. The color_black_800 placeholder shows while the image loads.
                String previewUrl = !TextUtils.isEmpty(entity.readThumbnailUrl())
                        ? entity.readThumbnailUrl()
                        : entity.readRemoteUrl();
                Glide.with(binding.customContainer)
                        .load(previewUrl)
                        .placeholder(R.color.color_black_800)
                        .into(binding.customContainer);
            }

            int typeIcon = typeIconRes(entity.readAssetType());
            // The badge needs both a known type and a positive duration. A video with duration 0
            // hides it, while an audio asset with 4000 ms shows the audio icon and a label
            // AssetFormatter builds from 4000.
            if (typeIcon != 0 && entity.readDurationMs() > 0) {
                binding.gridPhotoButton.setVisibility(View.VISIBLE);
                binding.changeOriginButton.setImageResource(typeIcon);
                binding.libraryButton.setText(AssetFormatter.formatSize(entity.readDurationMs()));
            } else {
                binding.gridPhotoButton.setVisibility(View.GONE);
            }

            // AssetFormatter reduces the entity to a code. 2 gives the approved chip at full
            // opacity with boostButton hidden, 1 gives the pending chip with the preview dimmed to
            // 60 percent, and 0 or any other value gives the rejected chip.
            int statusCode = AssetFormatter.getStatusCode(entity);
            switch (statusCode) {
                case 2:
                    binding.customContainer.setAlpha(1.0f);
                    binding.boostButton.setVisibility(View.GONE);
                    binding.imgToImgButton.setVisibility(View.VISIBLE);
                    binding.imgToImgButton.setBackgroundResource(R.drawable.bg_status_approved_round4);
                    binding.customButton.setImageResource(R.drawable.ic_status_approved);
                    binding.business.setText(R.string.asset_library_status_approved);
                    break;
                case 1:
                    binding.customContainer.setAlpha(0.6f);
                    binding.boostButton.setVisibility(View.VISIBLE);
                    binding.imgToImgButton.setVisibility(View.VISIBLE);
                    binding.imgToImgButton.setBackgroundResource(R.drawable.bg_status_pending_round4);
                    binding.customButton.setImageResource(R.drawable.ic_status_pending);
                    binding.business.setText(R.string.asset_library_status_pending);
                    break;
                case 0:
                default:
                    binding.customContainer.setAlpha(1.0f);
                    binding.boostButton.setVisibility(View.VISIBLE);
                    binding.imgToImgButton.setVisibility(View.VISIBLE);
                    binding.imgToImgButton.setBackgroundResource(R.drawable.bg_status_rejected_round4);
                    binding.customButton.setImageResource(R.drawable.ic_status_rejected);
                    binding.business.setText(R.string.asset_library_status_rejected);
                    break;
            }
        }
    }
}
