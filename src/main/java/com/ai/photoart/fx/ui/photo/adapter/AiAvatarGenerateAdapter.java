/*
 * Binds one row per avatar parameter set and shows its generation state, decided by which of four
 * caller-supplied queues holds the item. The adapter only keeps references to the queues and the
 * result map passed through the setters. Their owner changes them and must rebind rows for the
 * display to follow. Finished items load their result photo from resultMap. Other items clear the
 * image and toggle animatedPreview, styleContainer and styleButton. A tap on the whole row reports
 * a selection, and a tap on the inner root view reports a removal, both through
 * GenerateActionListener.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.beans.AiAvatarParamsOrigin;
import com.ai.photoart.fx.beans.AiAvatarParamsResult;
import com.ai.photoart.fx.databinding.ItemAiavatarGenerateStyleBinding;
import com.ai.photoart.fx.ui.common.MultiTypeDataBoundListAdapter;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.HashMap;
import java.util.Queue;

public class AiAvatarGenerateAdapter extends MultiTypeDataBoundListAdapter<AiAvatarParamsOrigin, ItemAiavatarGenerateStyleBinding> {

    /**
     * These queues belong to the caller and are only queried with contains, so a row reflects
     * their content at the time it is bound.
     */
    private Queue<AiAvatarParamsOrigin> waitingQueue;
    private Queue<AiAvatarParamsOrigin> generatingQueue;
    private Queue<AiAvatarParamsOrigin> finishedQueue;
    private Queue<AiAvatarParamsOrigin> failedQueue;

    /**
     * Maps an item to its result; it is read only for items found in finishedQueue.
     */
    private HashMap<AiAvatarParamsOrigin, AiAvatarParamsResult> resultMap;

    public interface GenerateActionListener {
        void onAvatarSelected(AiAvatarParamsOrigin avatarParams);

        void onAvatarRemoved(AiAvatarParamsOrigin avatarParams);
    }

    public void setListener(GenerateActionListener listener) {
        this.listener = listener;
    }

    private GenerateActionListener listener;

    /**
     * Stores the map by reference, so later changes to it show up on the next bind.
     */
    public void setResultMap(HashMap<AiAvatarParamsOrigin, AiAvatarParamsResult> resultMap) {
        this.resultMap = resultMap;
    }


    public void setFinishedQueue(Queue<AiAvatarParamsOrigin> finishedQueue) {
        this.finishedQueue = finishedQueue;
    }

    public void setFailedQueue(Queue<AiAvatarParamsOrigin> failedQueue) {
        this.failedQueue = failedQueue;
    }

    public void setGeneratingQueue(Queue<AiAvatarParamsOrigin> generatingQueue) {
        this.generatingQueue = generatingQueue;
    }

    public void setWaitingQueue(Queue<AiAvatarParamsOrigin> waitingQueue) {
        this.waitingQueue = waitingQueue;
    }

    /**
     * Reporting no match here means any comparison the base adapter makes treats every old and new
     * item as different.
     */
    @Override
    protected boolean areItemsTheSame(AiAvatarParamsOrigin oldItem, AiAvatarParamsOrigin newItem) {
        return false;
    }

    @Override
    protected boolean areContentsTheSame(AiAvatarParamsOrigin oldItem, AiAvatarParamsOrigin newItem) {
        return false;
    }

    @Override
    protected void bindItem(ItemAiavatarGenerateStyleBinding binding, AiAvatarParamsOrigin item) {
        // A null item leaves the recycled row untouched.
        if (null == item) {
            return;
        }

        binding.setParams(item);

        Context context = binding.getRoot().getContext();

        // The queues are checked in a fixed order: finished, then failed, generating and waiting.
        // An item held by more than one queue shows the state of the first match. An exception is
        // printed, and the row keeps whatever state it had reached.
        try {
            if (null != finishedQueue && finishedQueue.contains(item)) {
                // Defaults to an empty path when the map or its entry for this item is missing.
                String photoPath = "";
                if (null != resultMap && null != resultMap.get(item)) {
                    photoPath = resultMap.get(item).getPhotoPath();
                }
                Glide.with(context).load(photoPath).placeholder(R.color.transparent_black_20p).into(binding.styleImage);

                binding.animatedPreview.setVisibility(View.INVISIBLE);
                binding.styleContainer.setVisibility(View.INVISIBLE);
                binding.styleButton.setVisibility(View.INVISIBLE);
                binding.root.setVisibility(View.INVISIBLE);
            } else {
                // Clearing the Glide request first stops an earlier load in this recycled view
                // from landing after the placeholder color is set.
                Glide.with(context).clear(binding.styleImage);
                binding.styleImage.setImageResource(R.color.transparent_black_20p);
                // Failed items show only styleButton.
                if (null != failedQueue && failedQueue.contains(item)) {
                    binding.animatedPreview.setVisibility(View.INVISIBLE);
                    binding.styleContainer.setVisibility(View.INVISIBLE);
                    binding.styleButton.setVisibility(View.VISIBLE);
                    binding.root.setVisibility(View.INVISIBLE);
                } else if (null != generatingQueue && generatingQueue.contains(item)) {
                    binding.animatedPreview.setVisibility(View.INVISIBLE);
                    binding.styleContainer.setVisibility(View.VISIBLE);
                    binding.styleButton.setVisibility(View.INVISIBLE);
                    binding.root.setVisibility(View.INVISIBLE);
                } else if (null != waitingQueue && waitingQueue.contains(item)) {
                    binding.animatedPreview.setVisibility(View.VISIBLE);
                    binding.styleContainer.setVisibility(View.INVISIBLE);
                    binding.styleButton.setVisibility(View.INVISIBLE);
                    binding.root.setVisibility(View.INVISIBLE);
                }else{
                    binding.animatedPreview.setVisibility(View.INVISIBLE);
                    binding.styleContainer.setVisibility(View.INVISIBLE);
                    binding.styleButton.setVisibility(View.INVISIBLE);
                    binding.root.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected @NonNull ItemAiavatarGenerateStyleBinding createBinding(ViewGroup parent) {

        ItemAiavatarGenerateStyleBinding binding = ItemAiavatarGenerateStyleBinding
                .inflate(LayoutInflater.from(parent.getContext()), parent, false);

        // Both listeners read the item from binding.getParams at tap time, so they act on whatever
        // bindItem set last for this recycled view.
        binding.getRoot().setOnClickListener(v -> onRootClicked(binding, v));

        binding.root.setOnClickListener(v -> onActionClicked(binding, v));

        return binding;
    }

    private void onRootClicked(ItemAiavatarGenerateStyleBinding binding, View view) {
        if (null != listener) {
            listener.onAvatarSelected(binding.getParams());
        }
    }

    private void onActionClicked(ItemAiavatarGenerateStyleBinding binding, View view) {
        if (null != listener) {
            listener.onAvatarRemoved(binding.getParams());
        }
    }


}
