/*
 * Lets the user draw freehand strokes, erase, and add full-size image layers on top of the image
 * view, keeping each action as an entry in an ordered list. Strokes are drawn into an offscreen
 * bitmap so that drawing does not have to replay the whole list. Whenever that bitmap is
 * recreated, `dirty` is set and the next `onDraw` replays every entry into both the screen and the
 * new bitmap. The finished picture is recoloured with the tint colour. Entries move between
 * `strokes` and `undoStack`, so that the latest one can be taken off and put back.
 */
package com.ai.photoart.fx.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.ai.photoart.fx.StringDecoder;

import java.util.ArrayList;

/**
 * Only replace src-alpha pixels from src
 *
 */
public class BrushDoodleView extends AppCompatImageView {

    /**
     * Minimum movement, in pixels on either axis, before a move event extends the current path.
     */
    private static final float STROKE_THRESHOLD = 4f;

    /**
     * Brush modes stored in each entry: NORMAL paints with the real colour, ERASE clears pixels,
     * and IMAGE marks a bitmap layer rather than a path.
     */
    public @interface BrushType {
        int NORMAL = 0;
        int IMAGE = 1;
        int ERASE = -1;
    }

    /**
     * Entries in drawing order; replaying them front to back rebuilds the offscreen bitmap.
     */
    private ArrayList<StrokeEntry> strokes = new ArrayList<>();
    /**
     * Entries taken off `strokes` by `redo()`, restored last-first by `undo()`, and dropped when a
     * new stroke starts.
     */
    private ArrayList<StrokeEntry> undoStack = new ArrayList<>();
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private Path path;
    private int viewWidth;
    private int viewHeight;
    private float lastX;
    private float lastY;

    /**
     * When true, the next `onDraw` replays every entry because the offscreen bitmap was recreated
     * empty.
     */
    private boolean dirty = false;
    @BrushType
    private int brushType = BrushType.NORMAL;
    private float brushWidth;
    private boolean touchEnabled = false;

    private int realColor = Color.BLACK;
    private int tintColor = Color.BLACK;
    private final String tag = StringDecoder.decode("", "");

    private ChangeListener listener;

    public BrushDoodleView(Context context) {
        super(context);
        init(context);
    }

    public BrushDoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrushDoodleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Appends an image entry, then forces a rebuild through `onSizeChanged` with the current size,
     * so the layer is replayed in order with the strokes.
     */
    public void addImageLayer(Bitmap imageBitmap) {
        dirty = true;
        StrokeEntry strokeEntry = new StrokeEntry(BrushType.IMAGE, 0, imageBitmap);
        strokes.add(strokeEntry);
        onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
        invalidate();

        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * Resets the brush to NORMAL at width 20 and empties the stroke list and bitmap. Unlike
     * `clearHistory`, it leaves `undoStack` untouched and does not notify the listener.
     */
    public void clearAll() {
        brushWidth = 20f;
        brushType = BrushType.NORMAL;
        applyPaint(brushType, brushWidth);
        path = new Path();
        strokes.clear();
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        invalidate();
    }

    /**
     * Draws the offscreen bitmap, without the tint applied in `onDraw`, scaled from the origin.
     * For example, a factor of 0.5 draws a 1080x1920 bitmap as 540x960. Errors are printed and
     * swallowed.
     */
    public void drawScaledBitmap(Canvas canvas, float scaleFactor) {
        Matrix m = new Matrix();
        try {
            Bitmap srcBitmap = getBitmap();
            m.postScale(scaleFactor, scaleFactor);
            canvas.save();
            canvas.drawBitmap(srcBitmap, m, null);
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasStrokes() {
        return strokes.size() > 0;
    }

    public boolean hasImageLayer() {
        for (StrokeEntry strokeEntry : strokes) {
            if (strokeEntry.type == BrushType.IMAGE) {
                return true;
            }
        }
        return false;
    }

    public boolean canUndo() {
        return undoStack.size() > 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getBrushType() {
        return brushType;
    }

    public ChangeListener getListener() {
        return listener;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * Draws each entry to both the screen canvas and the offscreen canvas (`this.canvas`), setting
     * the paint per entry. It then restores the paint for the current brush, so that live drawing
     * is not left with the last entry's mode.
     */
    private void drawStrokes(Canvas canvas) {
        for (StrokeEntry strokeEntry : strokes) {
            applyPaint(strokeEntry.type, strokeEntry.width);
            if (strokeEntry.type == BrushType.IMAGE) {
                //pic
                RectF r = new RectF(0, 0, viewWidth, viewHeight);
                canvas.drawBitmap(strokeEntry.mask, null, r, null);
                this.canvas.drawBitmap(strokeEntry.mask, null, r, null);
            } else {
                canvas.drawPath(strokeEntry.path, paint);
                this.canvas.drawPath(strokeEntry.path, paint);
            }
        }
        applyPaint(brushType, brushWidth);
        dirty = false;
    }

    /**
     * Until the first `onSizeChanged` gives the real size, the offscreen bitmap is sized to the
     * display in pixels. The view draws in software.
     */
    private void init(Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        brushWidth = 20f;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        applyPaint(brushType, brushWidth);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        viewWidth = dm.widthPixels;
        viewHeight = dm.heightPixels;
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        path = new Path();
    }

    private void applyPaint(int type, float width) {
        // Reset clears any xfermode left by a previous ERASE setup, so switching back to NORMAL
        // paints normally again.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        // With a fully transparent source, MULTIPLY yields zero alpha, so the path clears the
        // pixels it covers.
        if (type == BrushType.ERASE) {
            paint.setColor(Color.TRANSPARENT);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        } else if (type != BrushType.IMAGE) {
            paint.setColor(realColor);
        }
    }

    /**
     * Each accepted point adds a quadratic curve through the previous point, ending at the
     * midpoint. For example, with the last point at (100,50), a move to (102,50) is ignored. A
     * move to (106,50) adds a curve with control point (100,50) and end (103,50), and the last
     * point becomes (106,50).
     */
    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= STROKE_THRESHOLD || dy >= STROKE_THRESHOLD) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Starting a stroke empties `undoStack`, so entries removed earlier can no longer be restored.
     */
    private void startStroke(float x, float y) {
        undoStack.clear();
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Closes the path at the last accepted point and commits it to the offscreen bitmap. The entry
     * stores a copy, because `path` is reset and reused for the next stroke.
     */
    private void finishStroke() {
        path.lineTo(lastX, lastY);
        canvas.drawPath(path, paint);
        StrokeEntry strokeEntry = new StrokeEntry(brushType, brushWidth, new Path(path));
        strokes.add(strokeEntry);
        path.reset();

        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * Empties both lists, then rebuilds the blank bitmap through `onSizeChanged`, and notifies the
     * listener.
     */
    public void clearHistory() {
        try {
            dirty = true;
            strokes.clear();
            undoStack.clear();
            onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
            invalidate();

            if (listener != null) {
                listener.onChanged();
            }
        } catch (Exception e) {
            StringDecoder.decode("", "");
            e.getMessage();
        }
    }


    /**
     * Moves the most recently removed entry back onto `strokes` and draws it straight onto the
     * existing bitmap instead of rebuilding. Nothing happens and no listener is called when
     * `undoStack` is empty.
     */
    public void undo() {
        if (undoStack.size() > 0) {
            StrokeEntry last = undoStack.get(undoStack.size() - 1);
            strokes.add(undoStack.remove(undoStack.size() - 1));
            applyPaint(last.type, last.width);
            if (last.type == BrushType.IMAGE) {
                //pic
                RectF r = new RectF(0, 0, viewWidth, viewHeight);
                canvas.drawBitmap(last.mask, null, r, null);
            } else {
                canvas.drawPath(last.path, paint);
            }
            applyPaint(brushType, brushWidth);
            invalidate();

            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    /**
     * Moves the newest entry from `strokes` to `undoStack` and rebuilds the bitmap from the
     * remaining entries. The listener is notified even when there was nothing to remove.
     */
    public void redo() {
        try {
            dirty = true;
            if (strokes.size() > 0) {
                undoStack.add(strokes.remove(strokes.size() - 1));
                onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
                invalidate();
            }

            if (listener != null) {
                listener.onChanged();
            }
        } catch (Exception e) {
            StringDecoder.decode("", "");
            e.getMessage();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // The bitmap is drawn first. Replayed or in-progress strokes drawn afterwards appear
            // on top of it.
            canvas.drawBitmap(bitmap, 0, 0, null);
            if (dirty) {
                drawStrokes(canvas);
            } else if (!path.isEmpty()) {
                // Shows the stroke being dragged; it reaches the bitmap only in `finishStroke`.
                canvas.drawPath(path, paint);
            }
            // SRC_IN repaints every drawn pixel on the canvas in the tint colour while keeping its
            // coverage, so the visible colour comes from `tintColor` rather than the brush colour.
            canvas.drawColor(tintColor, PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        dirty = true;
        // Each axis is at least 10 pixels, so a zero size still gives a valid bitmap: for example,
        // 0x500 becomes 10x500. The new bitmap is empty, and `dirty` makes the next draw replay
        // all entries into it.
        bitmap = Bitmap.createBitmap(Math.max(10, w), Math.max(10, h), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the touch to other views. Once enabled, every
        // action is consumed, but only down, move and up change the stroke.
        if (!touchEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                finishStroke();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Updates the live paint straight away. Stored entries keep the width they were drawn with.
     */
    public void setBrushStrokeWidth(float brushWidth) {
        this.brushWidth = brushWidth;
        applyPaint(brushType, brushWidth);
    }

    public void setBrushType(@BrushType int brushType) {
        this.brushType = brushType;
        applyPaint(brushType, brushWidth);
    }

    public void setEnableTouch(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only a later `applyPaint` call, such as changing the brush or the next replay, picks up the
     * new colour. Invalidating alone does not change the current paint.
     */
    public void setRealColor(int realColor) {
        this.realColor = realColor;
        invalidate();
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        invalidate();
    }

    public interface ChangeListener {
        void onChanged();
    }

    /**
     * holds a path with effect
     */
    private static class StrokeEntry {
        /**
         * Set for NORMAL and ERASE entries; image entries use `mask` instead and have width 0.
         */
        public Path path;
        public int type;
        public float width;
        public Bitmap mask;

        public StrokeEntry(int type, float width, Path path) {
            this.type = type;
            this.width = width;
            this.path = path;
        }

        public StrokeEntry(int type, float width, Bitmap mask) {
            this.type = type;
            this.width = width;
            this.mask = mask;
        }
    }
}
