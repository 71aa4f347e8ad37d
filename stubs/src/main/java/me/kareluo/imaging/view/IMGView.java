// Stand-in for IMGEditor's IMGView (me.kareluo.imaging, a source module served by no registry), with the
// members of the app's fork: an image fitted in the view that the user draws on (DOODLE) or erases strokes from
// (RUBBER), with undo, redo and clear of strokes, stickers placed over it and dragged about, and saveBitmap()
// rendering image, strokes and stickers at the image's own size. Listeners hear when the undo or redo state or
// the stickers change, and when a stroke starts.
package me.kareluo.imaging.view;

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
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import me.kareluo.imaging.core.IMGMode;

public class IMGView extends FrameLayout {

    public interface OnEditChangedListener {
        /** The strokes that can be undone changed (see isDoodleEmpty). */
        void onUndoChanged();

        /** The strokes that can be redone changed (see canRedo). */
        void onRedoChanged();

        /** A sticker was added (see isStickerEmpty). */
        void onStickerChanged();
    }

    public interface OnDoodleStartListener {
        void onDoodleStart();
    }

    private static final class Stroke {
        final Path path = new Path();
        final int color;
        final float width;
        final boolean erase;

        Stroke(int color, float width, boolean erase) {
            this.color = color;
            this.width = width;
            this.erase = erase;
        }
    }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> redoStrokes = new ArrayList<>();
    private final List<ImageView> stickers = new ArrayList<>();
    private Bitmap image;
    private boolean doodleBoard;
    private boolean doodleHidden;
    private IMGMode mode = IMGMode.NONE;
    private int penColor = Color.RED;
    private float penWidth = 12f;
    private Stroke currentStroke;
    private OnEditChangedListener onEditChangedListener;
    private OnDoodleStartListener onDoodleStartListener;

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnEditChangedListener(OnEditChangedListener listener) {
        onEditChangedListener = listener;
    }

    public void setOnDoodleStartListener(OnDoodleStartListener listener) {
        onDoodleStartListener = listener;
    }

    /** Makes the view a blank white drawing board of its own size until an image is set. */
    public void initDoodleBoard() {
        doodleBoard = true;
        if (image == null && getWidth() > 0 && getHeight() > 0) {
            makeBoard(getWidth(), getHeight());
        }
    }

    private void makeBoard(int width, int height) {
        Bitmap board = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        board.eraseColor(Color.WHITE);
        setImageBitmap(board);
    }

    /** Shows bitmap fitted in the view; strokes and stickers stay. */
    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        updateMatrix();
        invalidate();
    }

    /** Puts bitmap (e.g. a filtered copy of the same image) under the strokes and stickers. */
    public void updateImageBitmap(Bitmap bitmap) {
        boolean sameSize = image != null && bitmap != null
                && image.getWidth() == bitmap.getWidth() && image.getHeight() == bitmap.getHeight();
        image = bitmap;
        if (!sameSize) {
            updateMatrix();
        }
        invalidate();
    }

    /** True hides the strokes and stickers, showing the bare image. */
    public void setDoodleHidden(boolean hidden) {
        doodleHidden = hidden;
        for (ImageView sticker : stickers) {
            sticker.setVisibility(hidden ? INVISIBLE : VISIBLE);
        }
        invalidate();
    }

    public void setMode(IMGMode mode) {
        this.mode = mode == null ? IMGMode.NONE : mode;
    }

    public IMGMode getMode() {
        return mode;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public void setPenWidth(float width) {
        penWidth = width;
    }

    /** No stroke to undo. */
    public boolean isDoodleEmpty() {
        return strokes.isEmpty();
    }

    public boolean canRedo() {
        return !redoStrokes.isEmpty();
    }

    public boolean isStickerEmpty() {
        return stickers.isEmpty();
    }

    public void undoDoodle() {
        if (!strokes.isEmpty()) {
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            invalidate();
            notifyStrokesChanged();
        }
    }

    public void redoDoodle() {
        if (!redoStrokes.isEmpty()) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            invalidate();
            notifyStrokesChanged();
        }
    }

    public void clearDoodle() {
        strokes.clear();
        redoStrokes.clear();
        invalidate();
        notifyStrokesChanged();
    }

    private void notifyStrokesChanged() {
        if (onEditChangedListener != null) {
            onEditChangedListener.onUndoChanged();
            onEditChangedListener.onRedoChanged();
        }
    }

    /** Adds the drawable resId as a sticker in the middle of the image; it can be dragged. */
    public void addSticker(int resId) {
        ImageView sticker = new ImageView(getContext());
        sticker.setImageResource(resId);
        addView(sticker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        sticker.post(() -> {
            sticker.setX((getWidth() - sticker.getWidth()) / 2f);
            sticker.setY((getHeight() - sticker.getHeight()) / 2f);
        });
        sticker.setOnTouchListener(new OnTouchListener() {
            private float lastX;
            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        v.setX(v.getX() + event.getRawX() - lastX);
                        v.setY(v.getY() + event.getRawY() - lastY);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        return true;
                    default:
                        return true;
                }
            }
        });
        stickers.add(sticker);
        if (onEditChangedListener != null) {
            onEditChangedListener.onStickerChanged();
        }
    }

    /** The image with its strokes and stickers, at the image's size; null before an image is set. */
    public Bitmap saveBitmap() {
        if (image == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, 0, 0, bitmapPaint);
        drawStrokes(canvas);
        canvas.concat(inverseMatrix);
        for (ImageView sticker : stickers) {
            canvas.save();
            canvas.translate(sticker.getX(), sticker.getY());
            sticker.draw(canvas);
            canvas.restore();
        }
        return result;
    }

    /** Drops the image and every edit. */
    public void release() {
        image = null;
        strokes.clear();
        redoStrokes.clear();
        for (ImageView sticker : stickers) {
            removeView(sticker);
        }
        stickers.clear();
    }

    private void updateMatrix() {
        imageMatrix.reset();
        if (image != null && getWidth() > 0 && getHeight() > 0) {
            imageMatrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        imageMatrix.invert(inverseMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (image == null && doodleBoard && w > 0 && h > 0) {
            makeBoard(w, h);
        } else {
            updateMatrix();
        }
    }

    private void drawStrokes(Canvas canvas) {
        int layer = canvas.saveLayer(null, null);
        for (Stroke stroke : strokes) {
            strokePaint.setColor(stroke.color);
            strokePaint.setStrokeWidth(stroke.width);
            strokePaint.setXfermode(stroke.erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
            canvas.drawPath(stroke.path, strokePaint);
        }
        strokePaint.setXfermode(null);
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        canvas.save();
        canvas.concat(imageMatrix);
        canvas.drawBitmap(image, 0, 0, bitmapPaint);
        if (!doodleHidden) {
            drawStrokes(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null || (mode != IMGMode.DOODLE && mode != IMGMode.RUBBER)) {
            return super.onTouchEvent(event);
        }
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Widths are in view pixels; strokes are kept in image pixels.
                float width = inverseMatrix.mapRadius(penWidth);
                currentStroke = new Stroke(penColor, width, mode == IMGMode.RUBBER);
                currentStroke.path.moveTo(point[0], point[1]);
                strokes.add(currentStroke);
                if (onDoodleStartListener != null) {
                    onDoodleStartListener.onDoodleStart();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(point[0], point[1]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) {
                    currentStroke = null;
                    redoStrokes.clear();
                    notifyStrokesChanged();
                }
                return true;
            default:
                return true;
        }
    }
}
