/*
 * Adapter for a grid or list of optional photo styles, with each cell sized to the fixed width and
 * height given at construction. Each bound item shows its preview image, a "none" marker when it
 * has no style id, and a check mark when it equals the currently selected style. Taps are passed
 * to the listener as the item bound at that moment. Changing the placeholder or the selection
 * rebinds every row through notifyDataSetChanged.
 */
package com.ai.photoart.fx.ui.magicfill.adpater;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.databinding.ItemOptionalStyleBinding;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.Objects;

public class OptionalStylesAdapter extends DataBoundListAdapter<PhotoStyle, ItemOptionalStyleBinding> {
	private final int itemWidth;
	private final int itemHeight;
	private final OnStyleClickListener itemClickListener;
	private boolean showSelection = false;
	/**
	 * Drawable or color resource id that Glide shows while a preview loads; changing it through
	 * setPlaceholderColor rebinds all rows.
	 */
	private int placeholderColor = R.color.color_black_900;
	private PhotoStyle selectedStyle = null;

	public interface OnStyleClickListener {
		void onStyleClick(PhotoStyle styleInfo);
	}

	public OptionalStylesAdapter(int itemWidth, int itemHeight, OnStyleClickListener clickListener) {
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.itemClickListener = clickListener;
	}

	@Override
	protected boolean areItemsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
		return false;
	}

	@Override
	protected boolean areContentsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
		return false;
	}

	@Override
	protected void bind(ItemOptionalStyleBinding binding, PhotoStyle item) {
		binding.setItem(item);
		Glide.with(binding.ivPreview).load(item.getPreviewPic())
				.skipMemoryCache(false)
				.placeholder(placeholderColor).into(binding.ivPreview);
		binding.viewNone.setVisibility(item.getStyleId() == null ? View.VISIBLE : View.GONE);
		// Uses equals, so a different instance describing the same style still shows as selected;
		// other rows use INVISIBLE so the layout keeps its space.
		binding.ivSelected.setVisibility(Objects.equals(selectedStyle, item)? View.VISIBLE : View.INVISIBLE);
	}

	@NonNull
	@Override
	protected ItemOptionalStyleBinding createBinding(ViewGroup parent) {
		ItemOptionalStyleBinding binding = ItemOptionalStyleBinding.inflate(LayoutInflater.from(parent.getContext()),
				parent, false);
		// Every inflated cell gets the same fixed size, overriding whatever the layout file
		// declares.
		ViewGroup.LayoutParams layoutParams = binding.cardContent.getLayoutParams();
		layoutParams.width = itemWidth;
		layoutParams.height = itemHeight;
		binding.cardContent.setLayoutParams(layoutParams);
		// The listener reads the item from the binding at click time, so a recycled view reports
		// the item it currently shows, not the one it was created for.
		binding.getRoot().setOnClickListener(v -> onItemViewClick(binding, v));
		return binding;
	}

	private void onItemViewClick(ItemOptionalStyleBinding binding, View v) {
		if (itemClickListener != null) {
			itemClickListener.onStyleClick(binding.getItem());
		}
	}

	public void setPlaceholderColor(int placeholderColor) {
		this.placeholderColor = placeholderColor;
		notifyDataSetChanged();
	}

	public void setSelectedStyle(PhotoStyle selectStyle) {
		// Compares references, so passing an equal but distinct instance still triggers a full
		// refresh; passing null clears the check mark on every row.
		if (selectedStyle != selectStyle) {
			selectedStyle = selectStyle;
			notifyDataSetChanged();
		}
	}
}
