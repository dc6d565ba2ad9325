/*
 * Draws a page indicator for a ViewPager. Normally it shows one dot per page, centered in a row,
 * with the selected page in yellow and the rest in dark grey. When the width is too narrow for
 * dots, it shows centered text instead: the current page number, a separator, then the page count.
 * setWithViewPager connects the view to a pager by registering a data-set observer on the pager's
 * adapter and adding adapter-change and page-change listeners. These callbacks update the shared
 * pageCount, currentPage and adapter fields and invalidate the view. draw reads those fields
 * together with the width and height stored in onSizeChanged.
 */
package com.ai.photoart.fx.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.CustomTextStyle;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.generator.art.ai.R;

public class ViewPagerIndicator extends View {

    private Paint paint;
    /**
     * Radius of a painted circle dot; the spacing math uses twice this as the dot width even when
     * a drawable of dotSize is drawn instead.
     */
    private float dotRadius;
    private float dotSize;
    private float dotSpacing;
    /**
     * Smallest gap allowed between dots; if a page's share of the width cannot fit a dot plus this
     * gap, the indicator switches to text.
     */
    private float minDotSpacing;
    private int viewWidth;
    private int viewHeight;
    private PagerAdapter adapter;
    private int pageCount;
    private int currentPage;
    private float placeholderSize;
    private DataSetObserver dataSetObserver;
    private ViewPager.OnAdapterChangeListener adapterChangeListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * An adapter can implement this to supply a drawable resource for each page; an id that fails
     * to resolve falls back to a plain painted circle.
     */
    public interface DrawableIdProvider {
        int getDrawableResId(int position);
    }

    public ViewPagerIndicator(@NonNull Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);

        CustomTextStyle textStyle = CustomTextStyle.obtainCustomTextStyle(getContext(), R.style.body_14);
        paint.setTextSize(textStyle.getTextSize());
        paint.setTypeface(textStyle.getTypeface());

        dotRadius = DisplayUtils.dp2px(getContext(), 3.0F);
        dotSize = DisplayUtils.dp2px(getContext(), 6.0F);
        dotSpacing = DisplayUtils.dp2px(getContext(), 6.0F);
        minDotSpacing = DisplayUtils.dp2px(getContext(), 2.0F);

        // Keeps pageCount in step when the attached adapter reports a data change, then redraws.
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                pageCount = adapter.getCount();
                invalidate();
            }
        };

        adapterChangeListener = this::onAdapterChanged;

        // Only page selection triggers a redraw; scroll offsets are ignored, so the highlight
        // jumps to the new page instead of sliding.
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        };
    }

    /**
     * Moves the data-set observer from the old adapter to the new one, so count changes are
     * tracked only for the adapter the pager now holds.
     */
    private void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(dataSetObserver);
        }

        if (newAdapter != null) {
            adapter = newAdapter;
            adapter.registerDataSetObserver(dataSetObserver);
            pageCount = adapter.getCount();
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // 计算每个点应占用的区域位置
        float dotUseWidth = viewWidth / 1f / pageCount;
        float realDotSpacing;

        // With the defaults of 3dp radius, 6dp gap and 2dp minimum gap: 120dp wide with 5 pages
        // gives 24dp each, above 12dp, so the 6dp gap is kept; 100dp with 10 pages gives 10dp,
        // above 8dp, so the gap shrinks to 4dp; 100dp with 20 pages gives 5dp and falls through to
        // the text layout.
        if (dotUseWidth > dotRadius * 2 + dotSpacing) {
            // 空间足够，使用点加点间隔
            realDotSpacing = dotSpacing;
        } else if (dotUseWidth > dotRadius * 2 + minDotSpacing) {
            // 空间变小，可以使用的区域变小
            realDotSpacing = dotUseWidth - dotRadius * 2;
        } else {
            // Puts the baseline where the text's ascent-to-descent box is vertically centered;
            // ascent is negative, so subtracting half of it moves the baseline down.
            float textY = (viewHeight / 2f) - (paint.ascent() / 2) - (paint.descent() / 2);

            String split = StringDecoder.decode("", "");
            paint.setColor(getResources().getColor(R.color.color_black_600));
            canvas.drawText(split, viewWidth / 2f - paint.measureText(split) / 2, textY, paint);

            // 当前页码高亮
            String indexStr = (currentPage + 1) + " ";
            paint.setColor(getResources().getColor(R.color.color_yellow));
            // The page number is right-aligned against the separator's left edge and the count
            // starts at its right edge, so the separator stays exactly centered.
            canvas.drawText(indexStr, viewWidth / 2f - paint.measureText(split) / 2 - paint.measureText(indexStr), textY, paint);

            String pageCountStr = " " + pageCount;
            paint.setColor(getResources().getColor(R.color.color_black_600));
            canvas.drawText(pageCountStr, viewWidth / 2f + paint.measureText(split) / 2, textY, paint);
            return;
        }

        float realDotUseWidth = dotRadius * 2 + realDotSpacing;
        // Centers the whole row; for example, 5 dots of 12dp in 120dp start at 30dp, and each
        // center sits half a slot in, at 36dp, 48dp and so on.
        float startX = (viewWidth - pageCount * realDotUseWidth) / 2;
        for (int i = 0; i < pageCount; i++) {
            float centerX = startX + (realDotUseWidth * (i + 0.5f));
            float centerY = viewHeight / 2f;
            Drawable drawable = null;
            if (adapter instanceof DrawableIdProvider) {
                int drawableId = ((DrawableIdProvider) adapter).getDrawableResId(i);
                try {
                    drawable = getResources().getDrawable(drawableId);
                } catch (Resources.NotFoundException ignored) {
                }
            }

            if (drawable != null) {
                // The drawable is bounded at the origin and the canvas is translated to center it
                // on the dot; save and restoreToCount keep that translation from shifting later
                // dots.
                drawable.setBounds(0, 0, (int) dotSize, (int) dotSize);
                int dotColor = getResources().getColor(currentPage == i ? R.color.color_yellow : R.color.color_black_600);
                DrawableCompat.setTint(drawable, dotColor);

                int saveCount = canvas.save();
                canvas.translate(centerX - dotSize / 2, centerY - dotSize / 2);
                drawable.draw(canvas);
                canvas.restoreToCount(saveCount);
            } else {
                // The color is set on every pass because the shared paint may still hold the
                // previous dot's color or the text color.
                paint.setColor(getResources().getColor(currentPage == i ? R.color.color_yellow : R.color.color_black_600));
                canvas.drawCircle(centerX, centerY, dotRadius, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // draw reads these cached values; they stay zero until the first size change.
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Attaching does not trigger a redraw by itself; pageCount is read here and refreshed later by
     * the observer. A null pager leaves the view unattached.
     */
    public void setWithViewPager(ViewPager viewPager) {
        if (viewPager == null) {
            return;
        }

        adapter = viewPager.getAdapter();
        if (adapter != null) {
            pageCount = adapter.getCount();
            adapter.registerDataSetObserver(dataSetObserver);
        }

        viewPager.addOnAdapterChangeListener(adapterChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }
}
