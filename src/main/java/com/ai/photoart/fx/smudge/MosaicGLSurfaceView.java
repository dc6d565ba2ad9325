/*
 * Records touch strokes in picture pixel coordinates and draws them on a CPU Canvas. compose
 * copies the picture, draws every stroke onto it and caches the result until composedDirty is set.
 * The GL renderer only uploads that cached bitmap as a texture and draws it centered and fitted,
 * and only when a render is requested. The strokes list is the lock for strokes, undone, composed
 * and the dirty flag, shared by the UI thread (touch, undo), the GL thread (onDrawFrame) and the
 * export thread. Undo moves strokes onto undone, redo moves them back, and a new stroke empties
 * undone; each change reports the new state to whichever delegates are set.
 */
package com.ai.photoart.fx.smudge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A brush over a picture. The strokes are kept in picture coordinates, so the result (or the mask
 * of the brushed area) is made at the picture's full size; the view shows picture and strokes
 * through OpenGL.
 * <p>
 * Modes: color (the pen color), mosaic (the picture pixelated, or a tiled mosaic image), image
 * brush (an image stamped along the stroke); the default mode paints with the pen color.
 */
public class MosaicGLSurfaceView extends GLSurfaceView {

    /**
     * drawStroke chooses its drawing by these values; MODE_DEFAULT and MODE_COLOR both take the
     * plain pen-color path.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_COLOR = 1;
    private static final int MODE_MOSAIC = 2;
    private static final int MODE_IMAGE_BRUSH = 3;

    /**
     * A stroke keeps the settings in force when it began, so later changes of color, size or
     * images leave finished strokes as drawn; size is in picture pixels.
     */
    private static class Stroke {
        int mode;
        int color;
        float size;
        String mosaicPath;
        String brushPath;
        final List<PointF> points = new ArrayList<>();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * The redo stack; a new stroke empties it.
     */
    private final List<Stroke> undone = new ArrayList<>();
    private Bitmap image;
    /**
     * The pixelated picture for mosaic strokes without a pattern; built on first need and dropped
     * when the picture changes.
     */
    private Bitmap pixelated;
    private Bitmap composed;
    /**
     * Starts true so the first compose builds the picture.
     */
    private boolean composedDirty = true;
    /**
     * The stroke under the finger; null between a finger lift and the next touch-down, and touched
     * only on the UI thread.
     */
    private Stroke current;

    private int mode = MODE_DEFAULT;
    private int penColor = Color.RED;
    /**
     * Brush size in view pixels; it is turned into picture pixels at touch-down.
     */
    private float brushSize = 40f;
    private float minPenSize = 1f;
    private String mosaicImagePath;
    private String brushImagePath;

    private MosaicOperateDelegate mosaicDelegate;
    private OperateDelegate operateDelegate;

    public MosaicGLSurfaceView(Context context) {
        super(context);
        // A GLES 2 context is needed for the renderer's shaders.
        setEGLContextClientVersion(2);
        setRenderer(new ImageRenderer());
        // Frames are drawn only on requestRender, so the picture is not recomposed continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setOperateDelegate(MosaicOperateDelegate delegate) {
        this.mosaicDelegate = delegate;
    }

    /**
     * An overload by delegate type; both delegates can be set, and both receive the state updates.
     */
    public void setOperateDelegate(OperateDelegate delegate) {
        this.operateDelegate = delegate;
    }

    /**
     * Starts brushing a new picture; onReady runs on the main thread once it can be shown.
     */
    public void setImage(Bitmap bitmap, boolean clearStrokes, Runnable onReady) {
        // The swap happens under the lock, so the GL thread never composes a half-changed state.
        synchronized (strokes) {
            image = bitmap;
            // The pixelated copy belonged to the previous picture.
            pixelated = null;
            if (clearStrokes) {
                strokes.clear();
                undone.clear();
            }
            // Without clearStrokes the kept strokes are redrawn on the new picture at the same
            // pixel coordinates.
            composedDirty = true;
        }
        notifyState();
        requestRender();
        if (onReady != null) {
            // Posted rather than run directly, so onReady runs after this call returns even on the
            // main thread.
            mainHandler.post(onReady);
        }
    }

    public void initBitmap(Bitmap bitmap, boolean clearStrokes, Runnable onReady) {
        setImage(bitmap, clearStrokes, onReady);
    }

    /**
     * Readies the view for a new session: no strokes, default mode.
     */
    public void prepare() {
        clear();
        setDefaultMode();
    }

    public void setPenColor(int color) {
        this.penColor = color;
    }

    public void setMosaicImagePath(String path) {
        this.mosaicImagePath = path;
    }

    public void setBrushImagePath(String path) {
        this.brushImagePath = path;
    }

    public void setBrushSize(int size) {
        // Example: with a minimum of 5, a size of 2 becomes 5; touch-down applies the minimum
        // again in case it was raised later.
        this.brushSize = Math.max(minPenSize, size);
    }

    public void setMinPenSize(int size) {
        this.minPenSize = size;
    }

    public void setDefaultMode() {
        mode = MODE_DEFAULT;
    }

    public void setColorMode() {
        mode = MODE_COLOR;
    }

    public void setMosaicMode() {
        mode = MODE_MOSAIC;
    }

    public void setImageBrushMode() {
        mode = MODE_IMAGE_BRUSH;
    }

    public boolean hasEdit() {
        synchronized (strokes) {
            return !strokes.isEmpty();
        }
    }

    public void undo() {
        synchronized (strokes) {
            if (strokes.isEmpty()) {
                return;
            }
            // The last stroke moves onto the redo stack.
            undone.add(strokes.remove(strokes.size() - 1));
            composedDirty = true;
        }
        onStrokesChanged();
    }

    public void redo() {
        synchronized (strokes) {
            if (undone.isEmpty()) {
                return;
            }
            strokes.add(undone.remove(undone.size() - 1));
            composedDirty = true;
        }
        onStrokesChanged();
    }

    public void clearPaint() {
        clear();
    }

    public void clear() {
        synchronized (strokes) {
            strokes.clear();
            undone.clear();
            composedDirty = true;
        }
        onStrokesChanged();
    }

    /**
     * Renders the picture with the strokes and hands it to the MosaicOperateDelegate, off the main
     * thread.
     */
    public void exportBitmap(int type) {
        // Composing runs on a new thread, and the delegate is called on that thread rather than on
        // the main thread.
        new Thread(() -> {
            Bitmap result = compose();
            if (mosaicDelegate != null && result != null) {
                mosaicDelegate.onBitmapChanged(result);
            }
        }).start();
    }

    /**
     * Renders the mask of the brushed area and hands it to the OperateDelegate on the main thread.
     */
    public void export(int type) {
        // The mask is built on the calling thread; only the delegate call is posted to the main
        // thread.
        Bitmap mask = renderMask();
        if (operateDelegate != null && mask != null) {
            mainHandler.post(() -> operateDelegate.processMask(mask));
        }
    }

    /**
     * Builds a full-size mask: white strokes at each stroke's width on black, the same for every
     * mode, so image-brush strokes are masked along their path rather than by their stamps.
     */
    Bitmap renderMask() {
        synchronized (strokes) {
            if (image == null) {
                return null;
            }
            Bitmap mask = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);
            canvas.drawColor(Color.BLACK);
            // Starts with width 0; each stroke then sets its own width.
            Paint paint = strokePaint(Color.WHITE, 0);
            for (Stroke stroke : strokes) {
                paint.setStrokeWidth(stroke.size);
                canvas.drawPath(toPath(stroke), paint);
            }
            return mask;
        }
    }

    Bitmap compose() {
        synchronized (strokes) {
            if (image == null) {
                return null;
            }
            // Returning the same instance lets the renderer skip the texture upload when nothing
            // changed.
            if (composed != null && !composedDirty) {
                return composed;
            }
            // A mutable copy, so strokes never touch the source picture.
            Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            for (Stroke stroke : strokes) {
                drawStroke(canvas, stroke);
            }
            // Each rebuild is a new object, and that change of identity is what triggers a new
            // texture upload.
            composed = result;
            composedDirty = false;
            return result;
        }
    }

    private void drawStroke(Canvas canvas, Stroke stroke) {
        switch (stroke.mode) {
            case MODE_MOSAIC: {
                Bitmap fill = mosaicFill(stroke.mosaicPath);
                Paint paint = strokePaint(Color.BLACK, stroke.size);
                // The shader supplies the pixels and the black color only the full opacity; the
                // fill is tiled from the picture's origin, so a pixelated fill of picture size
                // lines up with the picture underneath.
                paint.setShader(new BitmapShader(fill, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawPath(toPath(stroke), paint);
                break;
            }
            case MODE_IMAGE_BRUSH: {
                Bitmap stamp = TextUtils.isEmpty(stroke.brushPath) ? null : BitmapFactory.decodeFile(stroke.brushPath);
                // Without a readable stamp image the stroke falls back to a plain pen-color line.
                if (stamp == null) {
                    canvas.drawPath(toPath(stroke), strokePaint(stroke.color, stroke.size));
                    break;
                }
                // Stamps are placed at points at least half a size apart: at size 40, a 40×40
                // stamp about every 20 px along the points; the first point is always stamped.
                float half = stroke.size / 2;
                PointF last = null;
                for (PointF p : stroke.points) {
                    if (last == null || Math.hypot(p.x - last.x, p.y - last.y) >= half) {
                        canvas.drawBitmap(stamp, null, new RectF(p.x - half, p.y - half, p.x + half, p.y + half), null);
                        last = p;
                    }
                }
                break;
            }
            default:
                canvas.drawPath(toPath(stroke), strokePaint(stroke.color, stroke.size));
                break;
        }
    }

    private Bitmap mosaicFill(String path) {
        // A pattern file takes precedence and is tiled; otherwise the picture's own pixelated copy
        // is used.
        Bitmap pattern = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        if (pattern != null) {
            return pattern;
        }
        if (pixelated == null) {
            // The block size is a fortieth of the short side, at least 8: a 1200×800 picture gives
            // 20, scaled down to 60×40 and back up without filtering into 20 px squares.
            int block = Math.max(8, Math.min(image.getWidth(), image.getHeight()) / 40);
            Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / block),
                    Math.max(1, image.getHeight() / block), false);
            pixelated = Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), false);
        }
        return pixelated;
    }

    private static Paint strokePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps and joins keep taps and sharp turns smooth.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    private static Path toPath(Stroke stroke) {
        Path path = new Path();
        for (int i = 0; i < stroke.points.size(); i++) {
            PointF p = stroke.points.get(i);
            if (i == 0) {
                path.moveTo(p.x, p.y);
                // A 0.1 px segment gives a single-point stroke (a tap) a visible dot, since a
                // zero-length path draws nothing.
                path.lineTo(p.x + 0.1f, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        return path;
    }

    /**
     * The picture's place in the view (fit center).
     */
    private RectF imageRect() {
        // Fit-center scaling, using the same math as the renderer, so touches line up with what is
        // shown.
        float scale = Math.min(getWidth() * 1f / image.getWidth(), getHeight() * 1f / image.getHeight());
        float w = image.getWidth() * scale;
        float h = image.getHeight() * scale;
        float left = (getWidth() - w) / 2;
        float top = (getHeight() - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout or without a picture, touches are ignored and returned unhandled.
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        RectF rect = imageRect();
        float scale = rect.width() / image.getWidth();
        // View to picture: subtract the offset, then divide by the scale. With a 1000×1000 view
        // and a 2000×1000 picture, scale 0.5 and top 250, a touch at (500,500) maps to (1000,500).
        PointF point = new PointF((event.getX() - rect.left) / scale, (event.getY() - rect.top) / scale);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                current.mode = mode;
                current.color = penColor;
                // Keeps the on-screen width: 40 view px at scale 0.5 becomes 80 picture px.
                current.size = Math.max(minPenSize, brushSize) / scale;
                current.mosaicPath = mosaicImagePath;
                current.brushPath = brushImagePath;
                current.points.add(point);
                // Added at touch-down so the stroke shows while it is drawn; emptying undone
                // starts a new branch of history.
                synchronized (strokes) {
                    strokes.add(current);
                    undone.clear();
                    composedDirty = true;
                }
                requestRender();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    synchronized (strokes) {
                        // current is the same object held in strokes, so it is extended under the
                        // lock.
                        current.points.add(point);
                        composedDirty = true;
                    }
                    requestRender();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                // State is reported only when the finger lifts, so the undo and redo buttons
                // update once per stroke.
                onStrokesChanged();
                return true;
            default:
                return true;
        }
    }

    private void onStrokesChanged() {
        requestRender();
        notifyState();
    }

    private void notifyState() {
        boolean hasPrev;
        boolean hasNext;
        int count;
        // Copied under the lock, and the delegates are called after it is released, so callbacks
        // never run while holding it.
        synchronized (strokes) {
            hasPrev = !strokes.isEmpty();
            hasNext = !undone.isEmpty();
            count = strokes.size();
        }
        if (mosaicDelegate != null) {
            mosaicDelegate.onPrevNextState(hasPrev, hasNext);
            mosaicDelegate.onCountChanged(count);
        }
        if (operateDelegate != null) {
            operateDelegate.updateNavigation(hasPrev, hasNext);
        }
    }

    /**
     * Draws the composed picture as a texture, fit into the view.
     */
    private class ImageRenderer implements Renderer {

        /**
         * A pass-through: the quad's positions come in clip space and the texture is sampled
         * unchanged.
         */
        private static final String VERTEX = "attribute vec2 aPos; attribute vec2 aTex; varying vec2 vTex;"
                + " void main() { gl_Position = vec4(aPos, 0.0, 1.0); vTex = aTex; }";
        private static final String FRAGMENT = "precision mediump float; uniform sampler2D uTex; varying vec2 vTex;"
                + " void main() { gl_FragColor = texture2D(uTex, vTex); }";

        private int program;
        private int texture;
        private Bitmap uploaded;
        private int viewWidth;
        private int viewHeight;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
            GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
            GLES20.glLinkProgram(program);
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            texture = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // A new GL context has lost the old texture contents, so forgetting the uploaded
            // bitmap forces a re-upload.
            uploaded = null;
        }

        private int shader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            viewWidth = width;
            viewHeight = height;
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            Bitmap frame = compose();
            if (frame == null || viewWidth == 0 || viewHeight == 0) {
                return;
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Uploads only when compose produced a new bitmap.
            if (frame != uploaded) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, frame, 0);
                uploaded = frame;
            }
            // Fit-center in clip space: a 1000×1000 view and a 2000×1000 frame give scale 0.5, x =
            // 1 and y = 0.5, a quad of full width and half height, centered.
            float scale = Math.min(viewWidth * 1f / frame.getWidth(), viewHeight * 1f / frame.getHeight());
            float x = frame.getWidth() * scale / viewWidth;
            float y = frame.getHeight() * scale / viewHeight;
            // Interleaved x, y, u, v per corner; v is 1 at the bottom because bitmap rows start at
            // the top while clip-space y grows upward.
            float[] data = {-x, -y, 0f, 1f, x, -y, 1f, 1f, -x, y, 0f, 0f, x, y, 1f, 0f};
            FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(data).position(0);
            GLES20.glUseProgram(program);
            int pos = GLES20.glGetAttribLocation(program, "aPos");
            int tex = GLES20.glGetAttribLocation(program, "aTex");
            buffer.position(0);
            // A stride of 16 bytes (four floats) per vertex; position 2 then points the texture
            // attribute at u.
            GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, buffer);
            GLES20.glEnableVertexAttribArray(pos);
            buffer.position(2);
            GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, buffer);
            GLES20.glEnableVertexAttribArray(tex);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }
}
