/*
 * Splits the gap between neighbouring cells so that every cell gives up the same total space and
 * the columns keep equal widths. Rows after the first (columns, in a horizontal grid) get the full
 * gap on their leading side.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid: gapH between columns and gapV between rows (for a
 * horizontal grid the span axis runs vertically). The cell's span and row come from the provider.
 */
public class GridGapItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int orientation;
    private final int gapH;
    private final int gapV;
    /**
     * Its span index and group index must match what the layout manager actually uses, or the gaps
     * land on the wrong sides.
     */
    private final SpanInfoProvider provider;

    public GridGapItemDecoration(int spanCount, int orientation, int gapH, int gapV, @NonNull SpanInfoProvider provider) {
        // Clamped to 1 so the divisions below never divide by zero.
        this.spanCount = Math.max(1, spanCount);
        this.orientation = orientation;
        this.gapH = gapH;
        this.gapV = gapV;
        this.provider = provider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanIndex = provider.getSpanIndex(position);
        int groupIndex = provider.getSpanGroupIndex(position);
        if (orientation == RecyclerView.VERTICAL) {
            // Example with 3 spans and gapH 30: span 0 gets left 0 and right 20, span 1 gets 10
            // and 10, span 2 gets 20 and 0. Each pair of neighbours adds up to 30 and every cell
            // loses 20; integer division can leave a pixel of rounding.
            outRect.left = spanIndex * gapH / spanCount;
            outRect.right = gapH - (spanIndex + 1) * gapH / spanCount;
            // Only groups after the first get a leading gap, so there is no space before the first
            // row.
            outRect.top = groupIndex > 0 ? gapV : 0;
        } else {
            outRect.top = spanIndex * gapV / spanCount;
            outRect.bottom = gapV - (spanIndex + 1) * gapV / spanCount;
            outRect.left = groupIndex > 0 ? gapH : 0;
        }
    }

    public interface SpanInfoProvider {
        int getSpanGroupIndex(int position);

        int getSpanIndex(int position);
    }
}
