/*
 * Builds a centered poster frame with the layout's aspect ratio inside the given view size, with
 * one PosterMaskView placed at the slot. setViewSize and setComposeInfo only store values, and
 * refreshLayout rebuilds the views from them. setBitmaps supplies the photo, and either order
 * works because both paths end in showBitmaps. Once a slot view and a photo both exist, the
 * delegate gets a PosterRenderer for export, and taps on the slot go to the delegate.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo placed in a poster layout.
 */
public class PosterComposeView extends FrameLayout {

    public interface ComposeDelegate {
        void onRenderReady(PosterRenderer render);

        void onMaskViewsSwapped(PosterMaskView startView, PosterMaskView endView);

        void onBottomBarClick(PosterMaskView maskView);
    }

    private TPhotoComposeInfo composeInfo;
    private ComposeDelegate delegate;
    /**
     * Only the first bitmap is shown and rendered.
     */
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private int viewWidth;
    private int viewHeight;
    private PosterMaskView maskView;

    public PosterComposeView(Context context) {
        this(context, null);
    }

    public PosterComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setComposeInfo(TPhotoComposeInfo composeInfo) {
        this.composeInfo = composeInfo;
    }

    public void setPosterComposeViewDelegate(ComposeDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Lays out the poster's background and photo slot within the view size.
     */
    public void refreshLayout() {
        removeAllViews();
        // Cleared first so that showBitmaps does nothing when the early return below leaves no
        // slot.
        maskView = null;
        if (composeInfo == null || composeInfo.slot == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int width = viewWidth;
        // Fits the poster by trying full width first, then full height if it is too tall. For
        // example, ratio 0.75 in a 1080x1200 view gives height 1440, which is over 1200, so the
        // poster becomes 900x1200.
        int height = Math.round(width / composeInfo.ratio);
        if (height > viewHeight) {
            height = viewHeight;
            width = Math.round(height * composeInfo.ratio);
        }
        setBackgroundColor(0);
        FrameLayout poster = new FrameLayout(getContext());
        poster.setBackgroundColor(composeInfo.bgColor);
        addView(poster, new LayoutParams(width, height, android.view.Gravity.CENTER));
        maskView = new PosterMaskView(getContext(), 0);
        // The slot's size and offset are fractions of the poster; for example, slot left 0.1 on a
        // 900px-wide poster gives a 90px margin.
        LayoutParams params = new LayoutParams(Math.round(composeInfo.slot.width() * width),
                Math.round(composeInfo.slot.height() * height));
        params.leftMargin = Math.round(composeInfo.slot.left * width);
        params.topMargin = Math.round(composeInfo.slot.top * height);
        poster.addView(maskView, params);
        maskView.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onBottomBarClick(maskView);
            }
        });
        showBitmaps();
    }

    /**
     * Copies the elements, so later changes to the caller's list do not affect this one. An empty
     * list keeps the image already in the slot.
     */
    public void setBitmaps(List<Bitmap> list) {
        bitmaps.clear();
        bitmaps.addAll(list);
        showBitmaps();
    }

    private void showBitmaps() {
        if (maskView != null && !bitmaps.isEmpty()) {
            maskView.setImageBitmap(bitmaps.get(0));
            // A new renderer is handed out on every call, fixed to the current layout and the
            // first bitmap.
            if (delegate != null) {
                delegate.onRenderReady(new PosterRenderer(composeInfo, bitmaps.get(0)));
            }
        }
    }
}
