/*
 * Shows a list of generation records, each as a card whose layout follows the record's status from
 * TemplateStatus.getStatus. The base DataBoundListAdapter calls createBinding for each new row and
 * bind each time a record is shown in a row. It uses the two diff callbacks to match records
 * across list updates. A tap on a row goes through the one OnItemClickListener set by
 * setOnItemClickListener. That listener gets whichever record the row holds at the time of the
 * tap.
 */
package com.ai.photoart.fx.ui.custom.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.common.utils.TimeUtils;
import com.ai.photoart.fx.databinding.ItemGenerateRecordBinding;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.ui.custom.basic.TemplateStatus;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.Objects;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class GenerateRecordAdapter extends DataBoundListAdapter<CustomGenerateRecord, ItemGenerateRecordBinding> {

    /**
     * Null until setOnItemClickListener is called; onItemClick then drops taps without error.
     */
    private OnItemClickListener clickListener;

    @Override
    protected boolean areContentsTheSame(CustomGenerateRecord oldItem, CustomGenerateRecord newItem) {
        // Relies on CustomGenerateRecord's equals, so a record that differs in any field it
        // compares is rebound in place.
        return Objects.equals(oldItem, newItem);
    }

    @Override
    protected boolean areItemsTheSame(CustomGenerateRecord oldItem, CustomGenerateRecord newItem) {
        // Records count as the same row when their primary keys match, even if other fields
        // changed; areContentsTheSame then decides whether to rebind.
        return Objects.equals(oldItem.getPrimaryKey(), newItem.getPrimaryKey());
    }

    @Override
    protected void bind(ItemGenerateRecordBinding binding, CustomGenerateRecord item) {
        Context context = binding.getRoot().getContext();
        // A null record leaves the row as it was last bound.
        if (context == null || item == null) {
            return;
        }

        binding.setItem(item);
        // Every branch sets all four status layouts, because rows are reused and a row may still
        // show the layout of a record it held before.
        switch (TemplateStatus.getStatus(item)) {
            case 2:
                binding.layoutProcessing.setVisibility(View.VISIBLE);
                binding.layoutPending.setVisibility(View.GONE);
                binding.layoutDuration.setVisibility(View.GONE);
                binding.layoutFailed.setVisibility(View.GONE);

                // Frame 0 of the template is drawn blurred with radius 25 and sampling 4. The
                // error colour fills the cover when the load fails.
                Glide.with(context)
                        .load(item.getTemplateFilePath())
                        .frame(0)
                        .transform(new BlurTransformation(25, 4))
                        .error(R.color.color_black_900)
                        .into(binding.ivCover);
                break;
            case 3:
                //成功
                binding.layoutProcessing.setVisibility(View.GONE);
                binding.layoutPending.setVisibility(View.GONE);
                binding.layoutDuration.setVisibility(View.VISIBLE);
                // Only the success and failure branches fill tvDuration; the other branches hide
                // its layout, so stale text there is never shown.
                binding.tvDuration.setText(TimeUtils.formatDuration(item.getResultDuration(), StringDecoder.decode("", "")));
                binding.layoutFailed.setVisibility(View.GONE);

                // Unlike the processing and pending branches, the result is shown without blur.
                Glide.with(binding.ivCover)
                        .load(item.getResultFilePath())
                        .frame(0)
                        .error(R.color.color_black_900)
                        .into(binding.ivCover);
                break;

            case 4:
                //失败
                binding.layoutProcessing.setVisibility(View.GONE);
                binding.layoutPending.setVisibility(View.GONE);
                binding.layoutDuration.setVisibility(View.VISIBLE);
                binding.tvDuration.setText(TimeUtils.formatDuration(item.getTemplateDuration(), StringDecoder.decode("", "")));
                binding.layoutFailed.setVisibility(View.VISIBLE);

                binding.ivFailedIcon.setImageResource(R.drawable.ic_face_swap_generate_status_failed);
                binding.tvFailedReason.setTextColor(context.getColor(R.color.color_red));

                String errorMsg = item.getFaceSwapTaskError();
                // Two known error codes get their own message. Any other value, null included,
                // falls through to the generic upload-failed text, since equals on a non-null
                // string returns false for null.
                if (StringDecoder.decode("", "").equals(errorMsg)) {
                    binding.tvFailedReason.setText(R.string.result_prohibited_content_title);
                } else if (StringDecoder.decode("", "").equals(errorMsg)) {
                    binding.tvFailedReason.setText(R.string.result_no_face_detected_title);
                } else {
                    binding.tvFailedReason.setText(R.string.upload_failed_title);
                }

                Glide.with(binding.ivCover)
                        .load(item.getTemplateFilePath())
                        .frame(0)
                        .error(R.color.color_black_900)
                        .into(binding.ivCover);
                break;
            default:
                // Any status other than 2, 3 or 4 shows the pending layout over the same blurred
                // template frame as the processing state.
                binding.layoutProcessing.setVisibility(View.GONE);
                binding.layoutPending.setVisibility(View.VISIBLE);
                binding.layoutDuration.setVisibility(View.GONE);
                binding.layoutFailed.setVisibility(View.GONE);

                Glide.with(context)
                        .load(item.getTemplateFilePath())
                        .frame(0)
                        .transform(new BlurTransformation(25, 4))
                        .error(R.color.color_black_900)
                        .into(binding.ivCover);
                break;
        }
    }

    @NonNull
    @Override
    protected ItemGenerateRecordBinding createBinding(ViewGroup parent) {
        ItemGenerateRecordBinding binding = ItemGenerateRecordBinding
                .inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // The lambda reads binding.getItem() at tap time, not at inflate time, so a recycled row
        // reports its current record.
        binding.getRoot().setOnClickListener(view -> {
            onItemClick(binding, view);
        });
        return binding;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    private void onItemClick(ItemGenerateRecordBinding binding, View v) {
        if (clickListener != null) {
            clickListener.onClick(binding.getItem());
        }
    }

    public interface OnItemClickListener {
        void onClick(CustomGenerateRecord record);
    }
}
