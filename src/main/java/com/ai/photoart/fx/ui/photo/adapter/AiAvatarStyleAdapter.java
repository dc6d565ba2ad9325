/*
 * Binds AiAvatarStyle items to fixed-size cards. Each card has a preview image or a random-style
 * icon, a name, a pro, new or hot flag, and a selection stroke. createBinding sizes every card
 * from the screen width, and bindItem fills it and marks the card equal to selectedStyle. A tap
 * passes the bound style to OnStyleClickListener; the caller then sets the highlight with
 * setSelectedStyle, which rebinds all rows.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.AiAvatarStyle;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ItemAiavatarStyleBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.ui.photo.basic.PhotoOptions;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

public class AiAvatarStyleAdapter extends DataBoundListAdapter<AiAvatarStyle, ItemAiavatarStyleBinding> {

    private int placeholderColor = R.color.color_black_800;

    public interface OnStyleClickListener {
        void onStyleClick(AiAvatarStyle style);
    }

    private OnStyleClickListener listener;
    /**
     * Null means no card shows the stroke; otherwise it is matched with equals in bindItem.
     */
    private AiAvatarStyle selectedStyle = null;

    public void setListener(OnStyleClickListener listener) {
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old highlight is removed and the new one
     * drawn.
     */
    public void setSelectedStyle(AiAvatarStyle selectedStyle) {
        this.selectedStyle = selectedStyle;
        notifyDataSetChanged();
    }

    @Override
    protected boolean areItemsTheSame(AiAvatarStyle oldItem, AiAvatarStyle newItem) {
        // Reporting no match means any comparison the base adapter makes treats every item as
        // different.
        return false;
    }

    @Override
    protected boolean areContentsTheSame(AiAvatarStyle oldItem, AiAvatarStyle newItem) {
        return false;
    }

    @Override
    protected void bindItem(ItemAiavatarStyleBinding binding, AiAvatarStyle item) {
        if (null == item) {
            return;
        }

        binding.setStyle(item);

        Context context = binding.getRoot().getContext();

        try {
            // Random styles load no preview image. Clearing the pending Glide request keeps a
            // recycled card from later showing another style's preview over the placeholder.
            if (AiAvatarStyle.isRandomStyle(item)) {
                Glide.with(context).clear(binding.image);
                binding.image.setImageResource(placeholderColor);
                binding.randomIcon.setVisibility(View.VISIBLE);
                binding.nameText.setText(R.string.skin_tone_random);
            } else {
                // skipMemoryCache makes this load bypass Glide's memory cache on each bind.
                Glide.with(context).load(item.getPreviewPic()).skipMemoryCache(true).placeholder(placeholderColor).into(binding.image);
                binding.randomIcon.setVisibility(View.GONE);
                binding.nameText.setText(PhotoOptions.buildStyleName(context, StringDecoder.decode("", ""), item.getStyleType(), StringDecoder.decode("", ""), item.getMultiLangName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs outside the try block, so flags are set even if image binding threw. The flags
        // are exclusive and checked in priority order: pro for non-VIP users, then new, then hot.
        // A pro style seen by a VIP user falls through to the new and hot checks.
        if (item.isPro() && !AppSettings.hasVip(context)) {
            binding.proIcon.setVisibility(View.VISIBLE);
            binding.flagIcon.setVisibility(View.GONE);
        } else if (item.isNew()) {
            binding.proIcon.setVisibility(View.GONE);
            binding.flagIcon.setImageResource(R.drawable.ic_flag_new_w);
            binding.flagIcon.setVisibility(View.VISIBLE);
        } else if (item.isHot()) {
            binding.proIcon.setVisibility(View.GONE);
            binding.flagIcon.setImageResource(R.drawable.ic_flag_hot_w);
            binding.flagIcon.setVisibility(View.VISIBLE);
        } else {
            binding.proIcon.setVisibility(View.GONE);
            binding.flagIcon.setVisibility(View.GONE);
        }

        boolean selected = null != selectedStyle && selectedStyle.equals(item);
        binding.strokeImage.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected @NonNull ItemAiavatarStyleBinding createBinding(ViewGroup parent) {

        Context context = parent.getContext();

        int screenWidth = DisplayUtils.getScreenWidth(context);

        // For a 1080px screen where dpToPx gives 156 for 52dp and 72 for 24dp: width = (1080 -
        // 156) / 4.25 ≈ 217.4, and height = 217.4 / 0.80 + 72 ≈ 343.8. The int casts below
        // truncate these to 217 and 343.
        float itemWidth = (screenWidth - DisplayUtils.dpToPx(context, 52f)) / 4.25f;
        float itemHeight = itemWidth / 0.80f + DisplayUtils.dpToPx(context, 24f);

        ItemAiavatarStyleBinding binding = ItemAiavatarStyleBinding
                .inflate(LayoutInflater.from(parent.getContext()), parent, false);

        ViewGroup.LayoutParams viewLayoutParams = binding.container.getLayoutParams();
        viewLayoutParams.width = (int) itemWidth;
        viewLayoutParams.height = (int) itemHeight;

        binding.container.setLayoutParams(viewLayoutParams);

        // The style is read from the binding at tap time, so it matches the item most recently
        // bound to this recycled view.
        binding.getRoot().setOnClickListener(v -> onItemClicked(binding, v));
        return binding;
    }

    private void onItemClicked(ItemAiavatarStyleBinding binding, View view) {
        if (null != listener) {
            listener.onStyleClick(binding.getStyle());
        }
    }
}
