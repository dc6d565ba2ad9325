/*
 * Provides a single tip row for a vlayout DelegateAdapter, showing optional text set through
 * setTip. The divider is always hidden, and the tip text is shown only when the tip is non-empty
 * at bind time.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.widget.CustomTextView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.generator.art.ai.R;

public class SingleHelperAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    private LayoutHelper layoutHelper;

    private Context context;

    /**
     * Read only at bind time; setTip does not notify, so a new tip appears only after the row is
     * bound again.
     */
    private String tip;

    public SingleHelperAdapter(LayoutHelper layoutHelper, Context context) {
        this.layoutHelper = layoutHelper;
        this.context = context;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public int getItemCount() {
        // The row always exists, even with no tip; a null or empty tip just leaves it without
        // visible text.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof TipViewHolder) {
            TipViewHolder holder = (TipViewHolder) viewHolder;

            // Both views are hidden first, so rebinding after the tip is cleared does not leave
            // old text showing.
            holder.divider.setVisibility(View.GONE);
            holder.tipsText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(tip)) {
                holder.tipsText.setVisibility(View.VISIBLE);
                holder.tipsText.setText(tip);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_tip, parent, false);
        return new TipViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflation; binding changes only divider and tipsText.
     */
    private class TipViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout rootLayout;
        public LinearLayout divider;
        public CustomTextView dividerTitle;
        public CustomTextView tipsText;

        public TipViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            divider = itemView.findViewById(R.id.ly_divider);
            dividerTitle = itemView.findViewById(R.id.tv_divider_title);
            tipsText = itemView.findViewById(R.id.album_tips);
        }
    }
}
