/*
 * Adds a 16 dp top offset to every cell in a grid row whose first position the predicate marks as
 * the start of a group. All cells in that row get the same offset, so the row stays level.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.IntPredicate;

/**
 * For a vertical grid: the row whose first item starts a group gets extra space above it.
 */
public class VerticalGridItemDecoration extends RecyclerView.ItemDecoration {

    private final IntPredicate startsGroup;
    private final int groupGap;

    public VerticalGridItemDecoration(@NonNull Context context, @NonNull IntPredicate startsGroup) {
        this.startsGroup = startsGroup;
        // 16 dp converted to pixels, which is 32 px at density 2.0.
        this.groupGap = Math.round(16 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no offset.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Outside a GridLayoutManager, each item is treated as its own row.
        int rowStart = position;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            // Steps back by the span index to reach the row's first position. With 3 columns of
            // span 1, position 7 has span index 1, so rowStart is 6. This equals the row's first
            // position only when every item spans one column.
            rowStart = position - grid.getSpanSizeLookup().getSpanIndex(position, grid.getSpanCount());
        }
        if (startsGroup.test(rowStart)) {
            outRect.top = groupGap;
        }
    }
}
