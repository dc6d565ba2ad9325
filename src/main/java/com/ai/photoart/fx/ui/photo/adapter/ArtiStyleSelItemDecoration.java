/*
 * Reserves a gap to the right of every list item the predicate accepts, then paints a thin
 * vertical divider in the middle of that gap. getItemOffsets and onDraw ask the same predicate, so
 * the space and the line appear for the same positions.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.IntPredicate;

/**
 * For a horizontal style list: after each item the boundary check accepts (the last of a group),
 * leaves a gap with a thin divider line in it.
 */
public class ArtiStyleSelItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Takes an adapter position and must give the same answer during layout and during drawing, or
     * a line is drawn where no gap was reserved.
     */
    private final IntPredicate isBoundary;
    private final int gap;
    private final int lineWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ArtiStyleSelItemDecoration(@NonNull Context context, @NonNull IntPredicate isBoundary) {
        this.isBoundary = isBoundary;
        float density = context.getResources().getDisplayMetrics().density;
        // 17 dp converted to pixels; at density 2.0 this is 34 px.
        this.gap = Math.round(17 * density);
        // Kept at 1 px or more, so the line still shows on a low-density screen, where 0.75 rounds
        // to 1.
        this.lineWidth = Math.max(1, Math.round(density));
        paint.setColor(0x33FFFFFF);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no gap.
        if (position != RecyclerView.NO_POSITION && isBoundary.test(position)) {
            outRect.right = gap;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !isBoundary.test(position)) {
                continue;
            }
            // This is the centre of the gap, and adding translationX keeps the line with an item
            // that is animating. Example: right edge 200 and gap 34 give x = 217, so a 2 px line
            // runs from 216 to 218.
            float x = child.getRight() + child.getTranslationX() + gap / 2f;
            // A quarter of the height is cut from each end, so the line covers the middle half; a
            // 100 px tall item gets a line from top+25 to bottom-25.
            float inset = child.getHeight() / 4f;
            canvas.drawRect(x - lineWidth / 2f, child.getTop() + inset, x + lineWidth / 2f, child.getBottom() - inset, paint);
        }
    }
}
