/*
 * Feeds the filter panel's expandable list. The base ExpandableDataBoundListAdapter asks
 * getChildren and the two create methods for structure and views, then calls bindGroup and
 * bindChild. One FilterInfo is selected by identity. setFilterProgress writes its strength
 * straight into that object, then redraws it at an adapter position worked out from the groups
 * list and the expansion state. Group rows show a busy card while downloading and a pro badge
 * while locked.
 */
package com.ai.photoart.fx.ui.photo.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.ai.photoart.fx.databinding.ItemFilterBinding;
import com.ai.photoart.fx.databinding.ItemFilterFolderBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.ExpandableDataBoundListAdapter;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.velritia.collage.filter.FilterGroupInfo;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterManager;

import java.util.List;
import java.util.Locale;

/**
 * The filter groups of the filter panel; an opened group shows its filters after it.
 */
public class FilterAdapter extends ExpandableDataBoundListAdapter<FilterGroupInfo, FilterInfo> {

    private FilterInfo selectedFilter;

    @NonNull
    @Override
    protected List<FilterInfo> getChildren(@NonNull FilterGroupInfo group) {
        // Returns the group's own list, not a copy, so the base class and getSelectedPosition
        // index the same items.
        return group.items;
    }

    @NonNull
    @Override
    protected ViewDataBinding createGroupBinding(@NonNull ViewGroup parent) {
        return ItemFilterFolderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @NonNull
    @Override
    protected ViewDataBinding createChildBinding(@NonNull ViewGroup parent) {
        return ItemFilterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @Override
    protected void bindGroup(@NonNull ViewDataBinding viewBinding, @NonNull FilterGroupInfo group, boolean expanded) {
        ItemFilterFolderBinding binding = (ItemFilterFolderBinding) viewBinding;
        Context context = binding.getRoot().getContext();
        binding.setGroupInfo(group);
        binding.titleText.setText(group.groupName);
        binding.cardLoading.setVisibility(group.isDownloading ? View.VISIBLE : View.GONE);
        // isLocked needs a Context for the VIP check, so the one from the root view is passed.
        binding.proImage.setVisibility(isLocked(context, group) ? View.VISIBLE : View.GONE);
        binding.flagImage.setVisibility(expanded ? View.VISIBLE : View.GONE);
        Glide.with(binding.image).load(group.groupIcon).placeholder(R.color.color_black_800).into(binding.image);
        binding.executePendingBindings();
    }

    @Override
    protected void bindChild(@NonNull ViewDataBinding viewBinding, @NonNull FilterGroupInfo group, @NonNull FilterInfo child) {
        ItemFilterBinding binding = (ItemFilterBinding) viewBinding;
        // Only the object passed to setSelectedFilter is drawn selected.
        boolean selected = child == selectedFilter;
        binding.setFilterInfo(child);
        binding.tvTitle.setText(child.getName());
        binding.flSelect.setVisibility(selected ? View.VISIBLE : View.GONE);
        binding.ivStroke.setVisibility(selected ? View.VISIBLE : View.GONE);
        // The strength number shows only on the selected filter, and never on the origin filter
        // even when it is selected.
        binding.tvFilterLevel.setVisibility(selected && !child.isOrigin() ? View.VISIBLE : View.GONE);
        // filterLevel is a 0..1 fraction shown as a whole percentage: 0.375 gives 37.5, which
        // rounds to 38.
        binding.tvFilterLevel.setText(String.format(Locale.getDefault(), "%d", Math.round(child.getFilterLevel() * 100)));
        Glide.with(binding.ivImg).load(child.getIcon()).placeholder(R.color.color_black_800).into(binding.ivImg);
        binding.executePendingBindings();
    }

    public boolean isLocked(Context context, FilterGroupInfo group) {
        // Locked only when all three hold: the group is VIP, the user has no VIP, and
        // FilterManager has not downloaded the group. A VIP group that is already downloaded stays
        // usable without VIP.
        return group.isVip() && !AppSettings.hasVip(context) && !FilterManager.getInstance().isDownloaded(group.groupId);
    }

    public FilterInfo getSelectedFilter() {
        return selectedFilter;
    }

    public void setSelectedFilter(FilterInfo filter) {
        this.selectedFilter = filter;
        notifyDataSetChanged();
    }

    /**
     * Adapter position of the selected filter, or -1.
     */
    public int getSelectedPosition() {
        if (selectedFilter == null) {
            return -1;
        }
        for (int i = 0; i < groups.size(); i++) {
            FilterGroupInfo group = groups.get(i);
            int index = group.items.indexOf(selectedFilter);
            if (index >= 0) {
                // Child rows follow their group row. With the group at adapter position 4 and the
                // filter at index 2, an expanded group gives 4 + 2 + 1 = 7. A collapsed group
                // returns its own position, so its group row is the one redrawn.
                return getGroupAdapterPosition(i) + (isGroupExpanded(group) ? index + 1 : 0);
            }
        }
        return -1;
    }

    /**
     * Sets the strength of the selected filter, 0..100.
     */
    public void setFilterProgress(int progress) {
        if (selectedFilter != null) {
            // Writes the field on the shared FilterInfo itself, so every holder of this object
            // sees the new strength; a progress of 50 stores 0.5.
            selectedFilter.filterLevel = progress / 100f;
            int position = getSelectedPosition();
            // -1 means the selected filter is in none of the current groups, so no row is redrawn.
            if (position >= 0) {
                notifyItemChanged(position);
            }
        }
    }
}
