/*
 * Binds stored AI photo tasks into fixed-size grid cells for a paged history list. The DiffUtil
 * callback matches rows by task id and redraws a row when the task objects differ by equals.
 * onCreateViewHolder inflates a cell, sizes it from the constructor's dimensions and wires the
 * card and delete button once. onBindViewHolder fetches the item, and bindItem picks one of four
 * overlay layouts from the task's status code, loading the preview through Glide. Clicks read the
 * task stored in the binding when tapped and are forwarded to the optional ItemActionListener.
 */
package com.ai.photoart.fx.ui.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.databinding.ItemTaskHistoryBinding;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.task.AiPhotoTaskHelper;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.Objects;

public class TaskHistoryPagingAdapter extends PagingDataAdapter<AiPhotoTask, DataBoundViewHolder<ItemTaskHistoryBinding>> {

    /**
     * Pixel sizes applied to each new cell's layout params in createItemBinding; the bottom margin
     * is twice itemMargin.
     */
    private final int itemWidth;
    private final int itemHeight;
    private final int itemMargin;
    @NonNull
    private final jp.wasabeef.glide.transformations.BlurTransformation blurTransformation;
    /**
     * Null until setItemActionListener is called; clicks are ignored while it is null.
     */
    private ItemActionListener itemActionListener;

    public TaskHistoryPagingAdapter(int itemWidth, int itemHeight, int itemMargin) {
        super(new DiffUtil.ItemCallback<AiPhotoTask>() {
            @Override
            public boolean areItemsTheSame(@NonNull AiPhotoTask oldItem, @NonNull AiPhotoTask newItem) {
                // Two rows count as the same item when their task ids match, so an updated task is
                // redrawn in place rather than removed and reinserted.
                return Objects.equals(oldItem.getTaskId(), newItem.getTaskId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull AiPhotoTask oldItem, @NonNull AiPhotoTask newItem) {
                return Objects.equals(oldItem, newItem);
            }
        });
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.itemMargin = itemMargin;
        blurTransformation = new jp.wasabeef.glide.transformations.BlurTransformation(25, 4);
    }

    /**
     * Reads the task from the binding instead of capturing it, because this listener is created
     * once per view holder while the bound task changes as the holder is recycled.
     */
    private void onItemClicked(ItemTaskHistoryBinding binding, View view) {
        if (null != itemActionListener) {
            AiPhotoTask task = binding.getTask();
            if (null != task) {
                itemActionListener.onItemClick(task);
            }
        }
    }

    private void onDeleteClicked(ItemTaskHistoryBinding binding, View view) {
        if (null != itemActionListener) {
            AiPhotoTask task = binding.getTask();
            if (null != task) {
                itemActionListener.onDelete(task);
            }
        }
    }

    protected void bindItem(ItemTaskHistoryBinding binding, @Nullable AiPhotoTask task) {
        binding.setTask(task);
        // Paging placeholders arrive as null; the cell keeps its space but is hidden, so the grid
        // does not shift when the real item loads.
        binding.getRoot().setVisibility(null == task ? View.INVISIBLE : View.VISIBLE);
        if (null == task) {
            return;
        }

        // Every overlay is hidden first because a recycled view may still show the layout of the
        // task it held before.
        binding.finishedLayout.setVisibility(View.GONE);
        binding.failedLayout.setVisibility(View.GONE);
        binding.errorLayout.setVisibility(View.GONE);
        binding.generatingLayout.setVisibility(View.GONE);
        binding.generatingIndicator.setVisibility(View.GONE);

        Context context = binding.getRoot().getContext();
        // An unlisted status code leaves every overlay hidden and does not touch the preview
        // image.
        int taskStatus = AiPhotoTaskHelper.getStatusCode(task);
        switch (taskStatus) {
            case 100:
            case 101:
                // Statuses 100 and 101 show the first frame of the preview source blurred,
                // together with the generating layout and its indicator; frame(0L) selects the
                // first frame when the source is a video.
                Glide.with(context)
                        .load(task.getPreviewUri())
                        .frame(0L)
                        .transform(blurTransformation)
                        .placeholder(R.drawable.img_blur_genvideo)
                        .into(binding.previewImage);
                binding.generatingLayout.setVisibility(View.VISIBLE);
                binding.generatingIndicator.setVisibility(View.VISIBLE);
                break;
            case 103:
                // Status 103 shows the first frame of the result file, and materialMark is visible
                // only when AiPhotoTaskHelper reports the material as available.
                Glide.with(context)
                        .load(task.getResultPath())
                        .frame(0L)
                        .placeholder(R.color.color_black_800)
                        .into(binding.previewImage);
                binding.materialMark.setVisibility(AiPhotoTaskHelper.isMaterialAvailable(task) ? View.VISIBLE : View.INVISIBLE);
                binding.finishedLayout.setVisibility(View.VISIBLE);
                break;
            case 200:
                // Loading a null model with only a placeholder set makes Glide clear any earlier
                // request on this view and show the placeholder color, so the cell does not keep a
                // recycled image.
                Glide.with(context)
                        .load((String) null)
                        .placeholder(R.color.color_black_800)
                        .into(binding.previewImage);
                binding.failedLayout.setVisibility(View.VISIBLE);
                // Status 200 shows the failed layout with a title looked up from the task's stored
                // error message.
                binding.errorTitleText.setText(ErrorConfig.getDisplayByTaskError(task.getTaskErrorMsg()).title);
                break;
            case 102:
                Glide.with(context)
                        .load((String) null)
                        .placeholder(R.color.color_black_800)
                        .into(binding.previewImage);
                // Status 102 shows the error layout, which sets no title text.
                binding.errorLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @NonNull
    protected ItemTaskHistoryBinding createItemBinding(ViewGroup parent) {
        ItemTaskHistoryBinding binding = ItemTaskHistoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // Example: an itemMargin of 8 gives margins of 8 on the left and right, 0 on top and 16 at
        // the bottom.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) binding.itemContainer.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        params.setMargins(itemMargin, 0, itemMargin, itemMargin * 2);
        binding.itemContainer.setLayoutParams(params);
        // Listeners are attached once per inflated view and go through onItemClicked and
        // onDeleteClicked, which read the binding's current task.
        binding.getRoot().setOnClickListener(v -> onItemClicked(binding, v));
        binding.deleteButton.setOnClickListener(v -> onDeleteClicked(binding, v));
        return binding;
    }

    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemTaskHistoryBinding> holder, int position) {
        AiPhotoTask item;
        // Out-of-range positions bind as null, which hides the cell instead of calling getItem.
        if (position < 0 || position >= getItemCount()) {
            item = null;
        } else {
            item = getItem(position);
        }
        bindItem(holder.binding, item);
    }

    @NonNull
    @Override
    public DataBoundViewHolder<ItemTaskHistoryBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataBoundViewHolder<>(createItemBinding(parent));
    }

    /**
     * May be set or replaced at any time, because the click handlers read the field only when a
     * click happens.
     */
    public void setItemActionListener(ItemActionListener onItemClickListener) {
        this.itemActionListener = onItemClickListener;
    }

    /**
     * Both callbacks receive the non-null task currently bound to the clicked cell.
     */
    public interface ItemActionListener {
        void onItemClick(@NonNull AiPhotoTask task);

        void onDelete(@NonNull AiPhotoTask task);
    }
}
