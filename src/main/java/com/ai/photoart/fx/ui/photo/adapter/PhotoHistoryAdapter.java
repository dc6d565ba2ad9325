/*
 * Supplies the rows of a history strip for a vlayout DelegateAdapter, one row per TbHistory in its
 * own copy of the list. setItems replaces that copy and redraws everything. onBindViewHolder then
 * picks the row's look from the entry's type: a camera tile, one of four bundled demo images, or a
 * photo loaded from a file path. Taps on a row pass its entry to the listener set through
 * setOnHistoryClickListener.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.TbHistory;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.widget.CustomTextView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoHistoryAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned unchanged from onCreateLayoutHelper, so the caller decides how this section is laid
     * out within the delegate adapter.
     */
    private LayoutHelper layoutHelper;
    /**
     * Never null; setItems copies into this list, so later changes to the caller's list are not
     * seen here.
     */
    private List<TbHistory> histories = new ArrayList<>();

    public interface OnHistoryClickListener {
        void onHistoryClick(TbHistory history);
    }

    private OnHistoryClickListener historyClickListener;

    /**
     * Used during binding for string resources, Glide loads and raw image decoding.
     */
    private Context context;

    public PhotoHistoryAdapter(LayoutHelper layoutHelper, Context context) {
        this.layoutHelper = layoutHelper;
        this.context = context;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    public void setItems(List<TbHistory> items) {
        // A null or empty argument only clears the list; notifyDataSetChanged then rebinds every
        // row, because no finer change is reported.
        histories.clear();
        if (null != items && items.size() > 0) {
            histories.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setOnHistoryClickListener(OnHistoryClickListener historyClickListener) {
        this.historyClickListener = historyClickListener;
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Out-of-range positions are ignored rather than throwing from histories.get.
        if (position < 0 || position >= histories.size()) {
            return;
        }

        if (viewHolder instanceof HistoryViewHolder) {
            HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
            TbHistory history = histories.get(position);
            // A null entry is skipped, including its click listener, so the row keeps whatever it
            // showed before.
            if (null == history) {
                return;
            }

            // Types other than 1, 3 and 4 change no views here but still get the click listener
            // set below.
            switch (history.getType()) {
                case 1:
                    // camera entry
                    holder.image.setVisibility(View.GONE);
                    holder.demoText.setVisibility(View.GONE);
                    holder.defaultLayout.setVisibility(View.VISIBLE);
                    holder.defaultIcon.setImageResource(R.drawable.ic_sys_camera);
                    holder.defaultDesc.setText(context.getResources().getString(R.string.camera));
                    break;
                case 4:
                    // bundled demo photo
                    holder.image.setVisibility(View.VISIBLE);
                    holder.defaultLayout.setVisibility(View.GONE);
                    holder.demoText.setVisibility(View.GONE);

                    // The stored path is compared case-insensitively against decoded names in
                    // order, and the first match decodes its raw resource into a bitmap; if none
                    // matches, no bitmap is set here.
                    if (StringDecoder.decode("", "").equalsIgnoreCase(history.getImagePath())) {
                        holder.image.setImageBitmap(BitmapUtils.decodeRaw(context,R.raw.demo1));
                    } else if (StringDecoder.decode("", "").equalsIgnoreCase(history.getImagePath())) {
                        holder.image.setImageBitmap(BitmapUtils.decodeRaw(context,R.raw.demo2));
                    } else if (StringDecoder.decode("", "").equalsIgnoreCase(history.getImagePath())) {
                        holder.image.setImageBitmap(BitmapUtils.decodeRaw(context,R.raw.demo3));
                    } else if (StringDecoder.decode("", "").equalsIgnoreCase(history.getImagePath())) {
                        holder.image.setImageBitmap(BitmapUtils.decodeRaw(context,R.raw.demo4));
                    }
                    break;
                case 3:
                    // photo loaded from its file path
                    holder.image.setVisibility(View.VISIBLE);
                    holder.defaultLayout.setVisibility(View.GONE);
                    holder.demoText.setVisibility(View.GONE);
                    // skipMemoryCache(true) makes each bind load from the path again instead of
                    // reusing a bitmap held in Glide's memory cache for that path.
                    Glide.with(context)
                            .load(history.getImagePath())
                            .skipMemoryCache(true)
                            .placeholder(R.color.color_black_800)
                            .into(holder.image);
                    break;
                default:
                    break;
            }

            // Reset on every bind and capturing this entry, so a recycled row reports the entry it
            // now shows rather than an earlier one.
            holder.itemView.setOnClickListener(view -> onHistoryClicked(history, view));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one layout and one holder class, so every holder passed to onBindViewHolder
        // passes its instanceof check.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_history_list, parent, false);
        return new HistoryViewHolder(view);
    }

    /**
     * When no listener is set, taps do nothing.
     */
    private void onHistoryClicked(TbHistory history, View view) {
        if (null != historyClickListener) {
            historyClickListener.onHistoryClick(history);
        }
    }

    /**
     * Looks up the row's child views once per inflation, so binding does not search the view tree
     * each time.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        public ShapeableImageView image;
        public ConstraintLayout defaultLayout;
        public CustomTextView demoText;
        public ImageView defaultIcon;
        public CustomTextView defaultDesc;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.siv_image);
            defaultLayout = itemView.findViewById(R.id.cy_default);
            demoText = itemView.findViewById(R.id.tv_demo);
            defaultIcon = itemView.findViewById(R.id.cy_default_icon);
            defaultDesc = itemView.findViewById(R.id.tv_default_desc);
        }
    }
}
