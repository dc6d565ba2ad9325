/*
 * Supplies a single-row section to a vlayout DelegateAdapter that shows or hides the album
 * permission prompt. The section always reports one row, even when the prompt is hidden.
 * setShowPermission switches the inner layout between VISIBLE and GONE and rebinds it. Taps on the
 * allow button are forwarded to OnAllowClickListener.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.content.Context;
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

public class AlbumPermissionAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned from onCreateLayoutHelper, so the parent DelegateAdapter lays out this section with
     * the helper the caller chose.
     */
    private final LayoutHelper layoutHelper;
    private Context context;
    private boolean showPermission = false;

    private OnAllowClickListener listener;

    public AlbumPermissionAdapter(LayoutHelper layoutHelper, Context context) {
        this.layoutHelper = layoutHelper;
        this.context = context;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    public void setShowPermission(boolean show) {
        this.showPermission = show;
        notifyDataSetChanged();
    }

    public void setListener(OnAllowClickListener listener) {
        this.listener = listener;
    }

    private void onAllowClicked(View view) {
        if (null != listener) {
            listener.onAllowClick();
        }
    }

    @Override
    public int getItemCount() {
        // The row stays in the list even when the prompt is hidden; hiding is done with GONE on
        // the inner layout, not by removing the item.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only builds PermissionViewHolder.
        final PermissionViewHolder itemHolder = (PermissionViewHolder) holder;

        if (showPermission) {
            itemHolder.albumPermissionLayout.setVisibility(View.VISIBLE);
        } else {
            itemHolder.albumPermissionLayout.setVisibility(View.GONE);
        }

        // The listener is set on every bind, and onAllowClicked reads the current listener at tap
        // time, so setListener may be called after binding.
        itemHolder.allowButton.setOnClickListener(this::onAllowClicked);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_permission, parent, false);
        return new PermissionViewHolder(view);
    }

    private class PermissionViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout rootLayout;
        public LinearLayout albumPermissionLayout;
        public CustomTextView allowButton;

        public PermissionViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            albumPermissionLayout = itemView.findViewById(R.id.album_permission_layout);
            allowButton = itemView.findViewById(R.id.btn_allow);
        }
    }

    public interface OnAllowClickListener {
        void onAllowClick();
    }
}
