/*
 * Binds custom template records to list cards and supports a multi-select mode. Rows are matched
 * by primary key and compared by equals. bind picks a card layout from
 * TemplateStatus.detectStatus, with separate handling for statuses 2 and 1 and a blurred pending
 * view for any other. A click either toggles the record in selectedRecords while selecting is on,
 * or goes to the registered listener. setSelectionMode, the click handler and bind share that
 * selection state.
 */
package com.ai.photoart.fx.ui.custom.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.common.utils.DateUtils;
import com.ai.photoart.fx.databinding.ItemTemplateRecordBinding;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.ui.custom.basic.TemplateStatus;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.Objects;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class TemplateRecordAdapter extends DataBoundListAdapter<CustomTemplateRecord, ItemTemplateRecordBinding> {

    /**
     * contains and remove use CustomTemplateRecord.equals, so membership follows equality, not
     * identity.
     */
    private final ArrayList<CustomTemplateRecord> selectedRecords = new ArrayList<>();
    private boolean selecting;
    private OnItemClickListener onItemClickListener;

    @Override
    protected boolean areItemsTheSame(CustomTemplateRecord oldItem, CustomTemplateRecord newItem) {
        // The same primary key means the same row even if other fields changed. areContentsTheSame
        // then decides whether the row is rebound.
        return Objects.equals(oldItem.getPrimaryKey(), newItem.getPrimaryKey());
    }

    @Override
    protected boolean areContentsTheSame(CustomTemplateRecord oldItem, CustomTemplateRecord newItem) {
        return Objects.equals(oldItem, newItem);
    }

    @Override
    protected void bind(ItemTemplateRecordBinding binding, CustomTemplateRecord item) {
        Context context = binding.getRoot().getContext();
        if (context == null || item == null) {
            return;
        }

        binding.setRecord(item);

        // selection
        binding.rootLayout.setVisibility(selecting ? View.VISIBLE : View.GONE);
        // The overlay shows only in selection mode. Its selected flag is read from the list, so
        // recycled rows show the current selection.
        binding.rootLayout.setSelected(selectedRecords.contains(item));

        switch (TemplateStatus.detectStatus(item)) {
            // Status 2 shows the error title for the record's task error, in red with the expired
            // icon.
            case 2:
                binding.pendingContainer.setVisibility(View.GONE);
                binding.statusContainer.setVisibility(View.VISIBLE);
                binding.durationText.setText(DateUtils.formatDuration(item.getDuration()));
                binding.selectionBadge.setVisibility(View.VISIBLE);
                binding.statusIcon.setImageResource(R.drawable.ic_template_status_expired);
                binding.statusText.setTextColor(context.getColor(R.color.color_red));
                binding.statusText.setText(ErrorConfig.getDisplayByTaskError(item.getDetectTaskError()).title);
                Glide.with(binding.templateImage)
                        .load(item.getFilePath())
                        .frame(0L)
                        .placeholder(R.color.color_black_900)
                        .into(binding.templateImage);
                break;
            // Status 1 shows "expired" in red when TemplateStatus.isExpired holds. Otherwise an
            // unused record (used count 0) gets the ready-to-swap badge, and a used one hides the
            // badge.
            case 1:
                binding.pendingContainer.setVisibility(View.GONE);
                binding.statusContainer.setVisibility(View.VISIBLE);
                binding.durationText.setText(DateUtils.formatDuration(item.getDuration()));
                if (TemplateStatus.isExpired(item)) {
                    binding.statusIcon.setImageResource(R.drawable.ic_template_status_expired);
                    binding.statusText.setTextColor(context.getColor(R.color.color_red));
                    binding.statusText.setText(R.string.expired);
                } else {
                    if (item.getUsedCount() > 0) {
                        binding.selectionBadge.setVisibility(View.GONE);
                    } else {
                        binding.selectionBadge.setVisibility(View.VISIBLE);
                        binding.statusIcon.setImageResource(R.drawable.ic_template_status_ready);
                        binding.statusText.setTextColor(context.getColor(R.color.color_yellow));
                        binding.statusText.setText(R.string.ready_to_swap);
                    }
                }
                Glide.with(binding.templateImage)
                        .load(item.getFilePath())
                        .frame(0L)
                        .placeholder(R.color.color_black_900)
                        .into(binding.templateImage);
                break;
            // Any other status counts as pending: the status row and badge are hidden, and the
            // image is blurred with radius 25 and sampling 4.
            default:
                // still processing: transformed preview
                binding.pendingContainer.setVisibility(View.VISIBLE);
                binding.statusContainer.setVisibility(View.GONE);
                binding.selectionBadge.setVisibility(View.GONE);
                Glide.with(binding.templateImage)
                        .load(item.getFilePath())
                        .frame(0L)
                        .transform(new BlurTransformation(25, 4))
                        .placeholder(R.color.color_black_900)
                        .into(binding.templateImage);
                break;
        }
    }

    @NonNull
    @Override
    protected ItemTemplateRecordBinding createBinding(ViewGroup parent) {
        ItemTemplateRecordBinding binding = ItemTemplateRecordBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false
        );
        // The record is read from the binding at click time, so the click follows whatever item
        // the recycled view currently shows.
        binding.getRoot().setOnClickListener(v -> onItemClicked(binding, v));
        return binding;
    }

    private void onItemClicked(ItemTemplateRecordBinding binding, View v) {
        CustomTemplateRecord record = binding.getRecord();
        // A row clicked before it is bound has no record and is ignored.
        if (record == null) {
            return;
        }

        // Toggling updates only the clicked view, without a rebind.
        if (selecting) {
            if (selectedRecords.contains(record)) {
                selectedRecords.remove(record);
                binding.rootLayout.setSelected(false);
            } else {
                selectedRecords.add(record);
                binding.rootLayout.setSelected(true);
            }
        } else {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(record);
            }
        }
    }

    public ArrayList<CustomTemplateRecord> getSelectedRecords() {
        // Returns a copy, so callers can't change the adapter's selection.
        return new ArrayList<>(selectedRecords);
    }

    public interface OnItemClickListener {
        void onItemClick(CustomTemplateRecord record);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectionMode(boolean selecting) {
        this.selecting = selecting;
        selectedRecords.clear();
        // Each mode change starts with an empty selection. Every row is rebound because each row's
        // overlay visibility depends on the flag.
        notifyDataSetChanged();
    }
}
