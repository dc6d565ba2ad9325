/*
 * Shows PhotoStyle items as fixed-width cells with a preview image, a title and a selection
 * marker, and passes taps to an optional listener. Cell width and title text size are set once
 * when a binding is created and derive from the screen width, while bindItem fills in each item.
 * The selected style lives in the adapter, and changing it rebinds just the old and new rows.
 */
package com.ai.photoart.fx.ui.kisseverywhere.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ItemKissSceneStyleBinding;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.Objects;

public class KissSceneAdapter extends DataBoundListAdapter<PhotoStyle, ItemKissSceneStyleBinding> {

    /**
     * Style whose cell shows the selection marker, compared with equals in bindItem; null means no
     * cell is marked.
     */
    private PhotoStyle selectedStyle;

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    protected ItemKissSceneStyleBinding onCreateBinding(ViewGroup parent) {
        Context context = parent.getContext();
        ItemKissSceneStyleBinding binding = ItemKissSceneStyleBinding.inflate(LayoutInflater.from(context), parent, false);
        final int screenWidth = DisplayUtils.getScreenWidth(context);
        final int paddingEnd = DisplayUtils.dp2px(context, 12);
        final int oneMargin = DisplayUtils.dp2px(context, 4);
        // (int) 4.75f is 4, so eight margins are removed before dividing by 4.75; e.g. a 1080 px
        // width, 36 px padding and 12 px margins give (1080 - 36 - 12 - 96) / 4.75, truncated to
        // 197 px.
        final int shouldSize = (int) ((screenWidth - paddingEnd - oneMargin - oneMargin * 2 * (int) 4.75f) / 4.75f);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) binding.layoutRoot.getLayoutParams();
        params.width = shouldSize;
        params.setMargins(oneMargin, 0, oneMargin, 0);
        binding.layoutRoot.setLayoutParams(params);
        // Scales the 12sp text size by the cell width over a reference dimension, so the title
        // keeps its proportion to the cell.
        final float textSize =
                context.getResources().getDimensionPixelSize(R.dimen.text_size_sp12) * shouldSize
                        / context.getResources().getDimension(R.dimen.w360dp_dp64);
        binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The item is read at click time, so a recycled cell reports the item bindItem set on it
        // last.
        binding.getRoot().setOnClickListener(v -> handleItemClick(binding, v));
        return binding;
    }

    private void handleItemClick(ItemKissSceneStyleBinding binding, View view) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(binding.getItem());
        }
    }

    @Override
    protected boolean areItemsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
        // Together with areContentsTheSame, this never reports a match, so every old and new item
        // counts as different.
        return false;
    }

    @Override
    protected boolean areContentsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
        return false;
    }

    @Override
    protected void bindItem(ItemKissSceneStyleBinding binding, PhotoStyle item) {
        binding.setItem(item);
        Glide.with(binding.getRoot().getContext())
                .load(item.getPreviewListPic())
                .into(binding.ivPreview);
        binding.viewSelected.setVisibility(item.equals(selectedStyle) ? View.VISIBLE : View.GONE);
        binding.tvTitle.setText(item.getTitleText());
    }

    public void setSelectedStyle(PhotoStyle photoStyle) {
        // Nothing happens for equal styles, both null included; positions are looked up before the
        // field changes and notifications come after it, so both rebinds see the new selection.
        if (!Objects.equals(selectedStyle, photoStyle)) {
            int oldPosition = getItemPosition(selectedStyle);
            int newPosition = getItemPosition(photoStyle);
            selectedStyle = photoStyle;
            notifyItemChanged(oldPosition);
            notifyItemChanged(newPosition);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PhotoStyle aiColorStyle);
    }
}
