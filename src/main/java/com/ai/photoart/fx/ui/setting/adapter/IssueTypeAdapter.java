/*
 * Lists IssueType values with one highlighted. A tap only reports the type, and the owner must
 * call setSelectedType for the highlight to move.
 */
package com.ai.photoart.fx.ui.setting.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ai.photoart.fx.databinding.ItemIssueTypeBinding;
import com.ai.photoart.fx.model.IssueType;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;

import java.util.List;

/**
 * The issue types a feedback report can be filed under; one is selected at a time.
 */
public class IssueTypeAdapter extends DataBoundListAdapter<IssueType, ItemIssueTypeBinding> {

    @Nullable
    private IssueType selectedType;

    @Nullable
    private OnTypeSelectedListener onTypeSelectedListener;

    public interface OnTypeSelectedListener {
        void onTypeSelected(IssueType type);
    }

    public void setOnTypeSelectedListener(@Nullable OnTypeSelectedListener listener) {
        this.onTypeSelectedListener = listener;
    }

    public void setSelectedType(@Nullable IssueType type) {
        this.selectedType = type;
        // Rebinds all cells, so the old highlight clears as the new one is set.
        notifyDataSetChanged();
    }

    public void setData(@Nullable List<IssueType> data) {
        setItems(data);
    }

    @Override
    protected ItemIssueTypeBinding createBinding(ViewGroup parent) {
        return ItemIssueTypeBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @Override
    protected void bindItem(ItemIssueTypeBinding binding, IssueType item) {
        binding.tvType.setText(item.getTitleRes());
        binding.tvType.setSelected(item == selectedType);
        // The tap never changes selectedType itself; without a listener that calls setSelectedType
        // back, the highlight stays where it was.
        binding.getRoot().setOnClickListener(v -> {
            if (onTypeSelectedListener != null) {
                onTypeSelectedListener.onTypeSelected(item);
            }
        });
    }

    @Override
    protected boolean areItemsTheSame(IssueType oldItem, IssueType newItem) {
        // Reference comparison, so two distinct IssueType objects count as different items.
        return oldItem == newItem;
    }

    @Override
    protected boolean areContentsTheSame(IssueType oldItem, IssueType newItem) {
        return oldItem == newItem;
    }
}
