/*
 * Builds a vertical panel with a confirm label on top and a horizontal list of poster layouts
 * below it, backed by a list filled once in the constructor. Tapping a list item passes that
 * layout and its current adapter position to the OnComposeSelectListener. Tapping the confirm
 * label reports TOOL to the EditorActionListener through onToolClick. Both listeners start null
 * and are set afterwards through the setters, so taps before that do nothing.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;

import editor.EditorActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The poster panel: a row of poster layouts, the first being "none".
 */
public class PosterStyleScrollView extends LinearLayout {

    /**
     * Tool key passed to onToolClick, so the editor screen can tell this panel's confirm from
     * other tools'.
     */
    public static final String TOOL = "poster";

    public interface OnComposeSelectListener {
        void onComposeSelected(TPhotoComposeInfo info, int position);
    }

    /**
     * Filled only in the constructor and never changed afterwards, so the adapter needs no change
     * notifications; index 0 is the none entry.
     */
    private final List<TPhotoComposeInfo> composeInfos = new ArrayList<>();
    private OnComposeSelectListener listener;
    private EditorActionListener actionListener;

    public PosterStyleScrollView(Context context) {
        this(context, null);
    }

    public PosterStyleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        composeInfos.add(TPhotoComposeInfo.noneInfo());
        // Frame and Polaroid share color and the 0.8 value; their RectFs differ only in the bottom
        // edge, 0.95 against 0.8.
        composeInfos.add(new TPhotoComposeInfo(1, "Frame", Color.WHITE, 0.8f, new RectF(0.06f, 0.05f, 0.94f, 0.95f)));
        composeInfos.add(new TPhotoComposeInfo(2, "Polaroid", Color.WHITE, 0.8f, new RectF(0.06f, 0.05f, 0.94f, 0.8f)));

        TextView done = new TextView(context);
        done.setText(android.R.string.ok);
        done.setGravity(Gravity.END);
        done.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onToolClick(TOOL);
            }
        });
        addView(done, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView item = new TextView(parent.getContext());
                // Converts 12 dp to pixels; at density 3.0 the padding is 36 px on every side.
                int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
                item.setPadding(pad, pad, pad, pad);
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TPhotoComposeInfo info = composeInfos.get(position);
                ((TextView) holder.itemView).setText(info.name);
                // The click listener is set again on every bind, replacing the previous item's, so
                // a recycled view reports the entry it now shows.
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        // The position is read at tap time rather than captured at bind, so it
                        // follows the adapter's current layout; RecyclerView gives NO_POSITION
                        // (-1) if the holder is no longer bound.
                        listener.onComposeSelected(info, holder.getBindingAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return composeInfos.size();
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(OnComposeSelectListener listener) {
        this.listener = listener;
    }

    public void setActionListener(EditorActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
