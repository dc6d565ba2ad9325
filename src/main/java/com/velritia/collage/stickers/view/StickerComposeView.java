/*
 * Keeps an ordered list of placed stickers, each with its decoded bitmap and a rect in view
 * coordinates. The stickers are drawn in list order with a frame around the selected one. A touch
 * drag moves the selected sticker. addSticker centres a new sticker sized to a quarter of the
 * smaller view side. drawStickers replays the same rects, scaled by a ratio, onto another canvas.
 * The listener is told of each selection made by touch.
 */
package com.velritia.collage.stickers.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velritia.collage.stickers.info.StickerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers placed over the picture: each can be selected and dragged, and all are drawn onto
 * the final picture at save.
 */
public class StickerComposeView extends View {

    public interface StickerViewActionListener {
        void onStickerSelected(StickerInfo info);
    }

    /**
     * The rect is changed in place by drags, and both onDraw and drawStickers read that same rect.
     */
    private static class Placed {
        final StickerInfo info;
        final Bitmap bitmap;
        final RectF rect;

        Placed(StickerInfo info, Bitmap bitmap, RectF rect) {
            this.info = info;
            this.bitmap = bitmap;
            this.rect = rect;
        }
    }

    private final List<Placed> stickers = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Either one of the stickers entries or null; cleared on every touch down and by
     * clearStickerSelection.
     */
    private Placed selected;
    private StickerViewActionListener actionListener;
    private float lastX;
    private float lastY;

    public StickerComposeView(Context context) {
        this(context, null);
    }

    public StickerComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2f);
    }

    public void setStickerViewActionLisener(StickerViewActionListener listener) {
        this.actionListener = listener;
    }

    public void addSticker(StickerInfo info, boolean select) {
        // Image stickers are decoded once here; text stickers keep a null bitmap and are drawn
        // from their text each time.
        Bitmap bitmap = info.imagePath != null ? BitmapFactory.decodeFile(info.imagePath) : null;
        // Example: in an 800 by 600 view, size is 150, so the rect spans 325..475 by 225..375.
        // Before layout, width and height are 0, so a 200 square centred on 0,0 is used.
        float size = Math.min(getWidth(), getHeight()) / 4f;
        if (size <= 0) {
            size = 200f;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        Placed placed = new Placed(info, bitmap, new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2));
        stickers.add(placed);
        if (select) {
            selected = placed;
        }
        invalidate();
    }

    public void clearStickerSelection() {
        selected = null;
        invalidate();
    }

    /**
     * Draws the stickers onto a picture whose size is this view's size times ratio.
     */
    public void drawStickers(Canvas canvas, float ratio, Paint paint) {
        // Scales a copy of each rect and leaves the on-screen rects alone. Example: a sticker at
        // 100,100..200,200 with ratio 2 is drawn at 200,200..400,400.
        for (Placed placed : stickers) {
            RectF rect = new RectF(placed.rect.left * ratio, placed.rect.top * ratio,
                    placed.rect.right * ratio, placed.rect.bottom * ratio);
            drawSticker(canvas, placed, rect, paint);
        }
    }

    private void drawSticker(Canvas canvas, Placed placed, RectF rect, Paint paint) {
        // A bitmap wins over text, and a sticker with neither draws nothing. Text uses textPaint,
        // not the passed paint, at 80% of the rect height with its baseline 20% of the height
        // above the bottom.
        if (placed.bitmap != null) {
            canvas.drawBitmap(placed.bitmap, null, rect, paint);
        } else if (placed.info.isText()) {
            textPaint.setTextSize(rect.height() * 0.8f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(placed.info.text, rect.centerX(), rect.bottom - rect.height() * 0.2f, textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Placed placed : stickers) {
            // On screen, bitmaps are drawn with no paint.
            drawSticker(canvas, placed, placed.rect, null);
        }
        if (selected != null) {
            canvas.drawRect(selected.rect, framePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = null;
                // Searches from the end of the list, the last drawn and so the top one, so the
                // topmost sticker under the finger wins.
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).rect.contains(x, y)) {
                        selected = stickers.get(i);
                        break;
                    }
                }
                if (selected != null && actionListener != null) {
                    actionListener.onStickerSelected(selected.info);
                }
                lastX = x;
                lastY = y;
                invalidate();
                // Returning false when nothing is hit leaves the gesture to views below; returning
                // true keeps the following move events here.
                return selected != null;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    // Moves by the change since the previous event, so the sticker keeps its
                    // offset from the finger; it is not held inside the view bounds.
                    selected.rect.offset(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return selected != null;
            // Up and cancel keep the selection, so the frame stays after the finger lifts.
            default:
                return selected != null;
        }
    }
}
