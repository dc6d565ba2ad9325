/*
 * Shows credit history records from a paging source, one row per record with a type label, a date
 * and a signed credit amount. The DiffUtil callback given to the superclass matches records by
 * task id and compares their contents with equals. onCreateViewHolder inflates a row through
 * createBinding, which attaches the click handler, and onBindViewHolder fetches the item for the
 * position and hands it to bindItem. A click listener can be set at any time; until one is set,
 * clicks are ignored.
 */
package com.ai.photoart.fx.ui.billing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;

import com.ai.photoart.fx.common.utils.DateUtils;
import com.ai.photoart.fx.databinding.ItemCreditHistoryBinding;
import com.ai.photoart.fx.db.entity.CreditHistory;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.model.CreditHistoryType;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.utils.CommonUtils;
import com.generator.art.ai.R;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class CreditHistoryPagingAdapter extends PagingDataAdapter<CreditHistory, DataBoundViewHolder<ItemCreditHistoryBinding>> {

    @Nullable
    private ItemClickListener clickListener;

    public CreditHistoryPagingAdapter() {
        super(
                new DiffUtil.ItemCallback<CreditHistory>() {
                    @Override
                    public boolean areContentsTheSame(@NonNull CreditHistory oldItem, @NonNull CreditHistory newItem) {
                        return Objects.equals(oldItem, newItem);
                    }

                    @Override
                    public boolean areItemsTheSame(@NonNull CreditHistory oldItem, @NonNull CreditHistory newItem) {
                        // Two records count as the same entry when their task ids are equal.
                        // Objects.equals also treats two null ids as equal.
                        return Objects.equals(oldItem.getTaskId(), newItem.getTaskId());
                    }
                }
        );
    }


    /**
     * Reads whatever item is bound when the click happens, so a placeholder row with a null item,
     * or a missing listener, drops the click.
     */
    private void onItemClicked(@NonNull ItemCreditHistoryBinding binding, View view) {
        if (null == clickListener) {
            return;
        }
        CreditHistory creditHistory = binding.getItem();
        if (null != creditHistory) {
            clickListener.onItemClick(creditHistory);
        }
    }


    protected void bindItem(ItemCreditHistoryBinding binding, @Nullable CreditHistory item) {
        binding.setItem(item);
        // A null item is a placeholder that has not loaded yet. INVISIBLE keeps its space, so rows
        // do not shift when the data arrives.
        binding.getRoot().setVisibility(null == item ? View.INVISIBLE : View.VISIBLE);
        if(null == item) {
            return;
        }

        Context context = binding.getRoot().getContext();

        String historyType = item.getType();
        switch (CreditHistoryType.fromType(historyType)) {
            case ORDER_SUCCESS:
                binding.typeText.setText(R.string.credit_history_order_success);
                break;
            case ORDER_FAILED:
                binding.typeText.setText(R.string.credit_history_order_failed);
                break;
            case CREDIT_PURCHASED:
                binding.typeText.setText(R.string.credit_history_credit_purchased);
                break;
            case CREDIT_REFUNDED:
                binding.typeText.setText(R.string.credit_history_credit_refunded);
                break;
            case PREMIUM_BENEFITS:
                binding.typeText.setText(R.string.credit_history_premium_benefits);
                break;
            case SUB_REFUNDED:
                binding.typeText.setText(R.string.credit_history_sub_refunded);
                break;
            case OFFICIAL_REWARD:
                binding.typeText.setText(R.string.credit_history_official_reward);
                break;
            case MIGRATE_BENEFITS:
                binding.typeText.setText(R.string.credit_history_migrate_benefits);
                break;
            case OFFICIAL_GIFT:
                binding.typeText.setText(R.string.credit_history_official_gift);
                break;
            // A type with no fixed string is built from the raw type: matches of the pattern from
            // AppSettings.key are replaced with spaces and the result is title-cased. An empty
            // type falls back to the unknown label.
            default:
                if (TextUtils.isEmpty(historyType)) {
                    binding.typeText.setText(R.string.credit_history_unknown);
                } else {
                    binding.typeText.setText(CommonUtils.toTitleCase(
                            historyType.replaceAll(com.ai.photoart.fx.settings.AppSettings.key(StringDecoder.decode("", ""), "_"), " ")
                    ));
                }
                break;
        }

        // createdAt is in seconds and is converted to milliseconds before formatting; for example,
        // 1 becomes 1000.
        binding.dateText.setText(DateUtils.formatTimestamp(
                TimeUnit.SECONDS.toMillis(item.getCreatedAt()),
                com.ai.photoart.fx.settings.AppSettings.key(StringDecoder.decode("", ""), "yyyy-MM-dd HH:mm")
        ));

        float credit = item.getCredit();
        // Zero counts as a gain and gets the highlight colour. Each branch formats the absolute
        // value, so the sign comes only from that branch's pattern. For example, -12.0 takes the
        // else branch and 12.0 is passed to the format.
        if (credit >= 0) {
            binding.creditText.setTextColor(context.getColor(R.color.color_yellow));
            binding.creditText.setText(String.format(
                    Locale.getDefault(),
                    com.ai.photoart.fx.settings.AppSettings.key(StringDecoder.decode("", ""), "+%.0f"),
                    Math.abs(credit)
            ));
        } else {
            binding.creditText.setTextColor(context.getColor(R.color.text_primary));
            binding.creditText.setText(String.format(
                    Locale.getDefault(),
                    com.ai.photoart.fx.settings.AppSettings.key(StringDecoder.decode("", ""), "-%.0f"),
                    Math.abs(credit)
            ));
        }
    }

    @NonNull
    protected ItemCreditHistoryBinding createBinding(ViewGroup parent) {
        Context context = parent.getContext();
        ItemCreditHistoryBinding binding = ItemCreditHistoryBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
        );
        binding.getRoot().setOnClickListener(view -> onItemClicked(binding, view));
        return binding;
    }

    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemCreditHistoryBinding> holder, int position) {
        // getItem is called only for positions within the current count. An out-of-range position
        // binds null, which hides the row.
        CreditHistory item = position >= 0 && position < getItemCount() ?
                getItem(position) : null;
        bindItem(holder.binding, item);
    }

    @Override
    public @NonNull DataBoundViewHolder<ItemCreditHistoryBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataBoundViewHolder<>(createBinding(parent));
    }

    /**
     * Replaces any earlier listener. onItemClicked reads this field on each click, so the change
     * affects rows that already exist.
     */
    public void setOnItemClickListener(@NonNull ItemClickListener onItemClickListener) {
        clickListener = onItemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(@NonNull CreditHistory item);
    }
}
