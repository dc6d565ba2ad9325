/*
 * Binds home-screen tool entries into fixed-width cells, about four and a half to a screen width,
 * and passes taps to one optional listener. onCreateBinding sizes each cell and attaches its click
 * handler once. bindItem then stores the item on the binding, and the handler reads it back from
 * there when the cell is tapped.
 */
package com.ai.photoart.fx.ui.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.PhotoToolBusiness;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ItemHomeToolBinding;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.ui.photo.basic.PhotoOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class HomeToolsAdapter extends DataBoundListAdapter<PhotoToolBusiness, ItemHomeToolBinding> {

    /**
     * Optional: while it is null, taps on cells do nothing.
     */
    private ToolClickListener clickListener;

    @Override
    protected boolean areItemsTheSame(PhotoToolBusiness oldItem, PhotoToolBusiness newItem) {
        return false;
    }

    @Override
    protected boolean areContentsTheSame(PhotoToolBusiness oldItem, PhotoToolBusiness newItem) {
        return false;
    }

    @Override
    protected void bindItem(ItemHomeToolBinding itemBinding, PhotoToolBusiness item) {
        // A null item returns early, so a recycled cell keeps showing whatever it was last bound
        // to.
        if (item == null) {
            return;
        }

        // The click handler was attached when the binding was created, so it reads the item from
        // here at tap time and reports whatever item the cell currently shows.
        itemBinding.setBusiness(item);
        Context context = itemBinding.getRoot().getContext();

        itemBinding.icon.setImageResource(item.getCoverDrawable());
        itemBinding.flagText.setText(PhotoOptions.getBusinessLabel(context, item.getBusinessType()));

        // New takes precedence over hot; an item that is neither hides the badge text.
        if (item.isNew()) {
            itemBinding.titleText.setText(StringDecoder.decode("", ""));
            itemBinding.titleText.setVisibility(View.VISIBLE);
        } else if (item.isHot()) {
            itemBinding.titleText.setText(StringDecoder.decode("", ""));
            itemBinding.titleText.setVisibility(View.VISIBLE);
        } else {
            itemBinding.titleText.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    protected ItemHomeToolBinding onCreateBinding(ViewGroup parent) {
        Context context = parent.getContext();
        int screenWidth = DisplayUtils.getScreenWidth(context);
        // Worked example: a 1080 px screen with dpToPx giving 12 for 4 dp and 234 for 78 dp yields
        // (1080 - 12) / 4.5 = 237.3, which is above the 234 floor, so the cell width becomes 237.
        float itemWidth = (screenWidth - DisplayUtils.dpToPx(context, 4.0f)) / 4.5f;
        itemWidth = Math.max(itemWidth, DisplayUtils.dpToPx(context, 78.0f));
        ItemHomeToolBinding binding = ItemHomeToolBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        ViewGroup.LayoutParams layoutParams = binding.rootLayout.getLayoutParams();
        layoutParams.width = (int) itemWidth;
        // The handler is attached once per created binding rather than in bindItem, so rebinding
        // never stacks listeners.
        binding.getRoot().setOnClickListener(view -> notifyToolClicked(binding, view));
        return binding;
    }

    private void notifyToolClicked(ItemHomeToolBinding binding, View view) {
        if (clickListener != null) {
            clickListener.onToolClick(binding.getBusiness());
        }
    }

    public void setOnToolClickListener(ToolClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ToolClickListener {
        void onToolClick(PhotoToolBusiness item);
    }

    private final com.bumptech.glide.load.Transformation<Bitmap> imageTransformation = new CenterCrop();

}
