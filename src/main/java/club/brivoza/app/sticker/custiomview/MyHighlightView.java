package club.brivoza.app.sticker.custiomview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import club.brivoza.app.sticker.custiomview.drawable.StickerDrawable;
import club.brivoza.app.sticker.date.GeometryUtils;

import com.ch.base.utils.AndroidUtils;

/**
 * One sticker on a MyImageViewDrawableOverlay. Its rectangle is kept in image coordinates and
 * drawn through the view's image matrix; it is moved by dragging its body, scaled and rotated by
 * dragging the handle at its bottom-right corner, and removed with the button at its top-left
 * corner.
 */
public class MyHighlightView {

    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

    public static final int HIT_NONE = 0;
    public static final int HIT_MOVE = 1;
    public static final int HIT_GROW = 2;
    public static final int HIT_DELETE = 3;

    private final Drawable content;
    private Matrix imageMatrix = new Matrix();
    private final RectF imageRect = new RectF();
    private float rotation;
    private boolean selected;
    private float controlRadius;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint growPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDeleteClickListener onDeleteClickListener;

    public MyHighlightView(Drawable content) {
        this.content = content;
    }

    /**
     * Sets up the outline and the two control buttons.
     */
    public void initControls() {
        controlRadius = AndroidUtils.dp2px(12f);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(AndroidUtils.dp2px(1f));
        outlinePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.parseColor("#FFC0392B"));
        growPaint.setColor(Color.parseColor("#FF5856D6"));
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.onDeleteClickListener = listener;
    }

    /**
     * matrix maps image coordinates to the view; rect is the sticker in image coordinates.
     */
    public void setup(Matrix matrix, RectF rect) {
        imageMatrix = matrix;
        imageRect.set(rect);
        rotation = 0;
    }

    public Drawable getContentDrawable() {
        return content;
    }

    /**
     * The sticker's rectangle in view coordinates, before rotation.
     */
    public RectF getDrawRect() {
        RectF r = new RectF(imageRect);
        imageMatrix.mapRect(r);
        return r;
    }

    /**
     * The rotation of the sticker around the centre of its draw rect.
     */
    public Matrix getHighlightMatrix() {
        RectF r = getDrawRect();
        Matrix m = new Matrix();
        m.postRotate(-rotation, r.centerX(), r.centerY());
        return m;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void draw(Canvas canvas) {
        RectF r = getDrawRect();
        int saveCount = canvas.save();
        canvas.concat(getHighlightMatrix());
        if (content instanceof StickerDrawable) {
            ((StickerDrawable) content).beforeDraw();
        }
        content.setBounds(new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
        content.draw(canvas);
        if (selected) {
            canvas.drawRect(r, outlinePaint);
            canvas.drawCircle(r.left, r.top, controlRadius, deletePaint);
            canvas.drawCircle(r.right, r.bottom, controlRadius, growPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Which part of the sticker lies under the view point (x, y).
     */
    public int getHit(float x, float y) {
        RectF r = getDrawRect();
        // The point is turned back by the sticker's rotation, so the unrotated rect can be tested.
        Matrix inverse = new Matrix();
        getHighlightMatrix().invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        if (selected && GeometryUtils.distance(p[0], p[1], r.left, r.top) <= controlRadius * 1.5f) {
            return HIT_DELETE;
        }
        if (selected && GeometryUtils.distance(p[0], p[1], r.right, r.bottom) <= controlRadius * 1.5f) {
            return HIT_GROW;
        }
        return r.contains(p[0], p[1]) ? HIT_MOVE : HIT_NONE;
    }

    public void onDeleteClick() {
        if (onDeleteClickListener != null) {
            onDeleteClickListener.onDeleteClick();
        }
    }

    /**
     * Moves the sticker by a distance given in view pixels.
     */
    public void moveBy(float dx, float dy) {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        imageRect.offset(dx / values[Matrix.MSCALE_X], dy / values[Matrix.MSCALE_Y]);
    }

    /**
     * Scales and turns the sticker so that its bottom-right handle follows the view point (x, y),
     * keeping its centre in place and its size above the drawable's minimum.
     */
    public void growAndRotateTo(float x, float y) {
        RectF r = getDrawRect();
        float[] center = {r.centerX(), r.centerY()};
        float[] corner = {r.right, r.bottom};
        float[] touch = {x, y};
        double oldDistance = GeometryUtils.pointDistance(center, corner);
        double newDistance = GeometryUtils.pointDistance(center, touch);
        if (oldDistance <= 0) {
            return;
        }
        float scale = (float) (newDistance / oldDistance);
        float newWidth = r.width() * scale;
        float newHeight = r.height() * scale;
        if (content instanceof StickerDrawable) {
            StickerDrawable sticker = (StickerDrawable) content;
            if (newWidth < sticker.getMinWidth() || newHeight < sticker.getMinHeight()) {
                scale = Math.max(sticker.getMinWidth() / r.width(), sticker.getMinHeight() / r.height());
            }
        }
        float cx = imageRect.centerX();
        float cy = imageRect.centerY();
        float halfWidth = imageRect.width() * scale / 2;
        float halfHeight = imageRect.height() * scale / 2;
        imageRect.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
        rotation = (float) (GeometryUtils.angleOf(touch, center) - GeometryUtils.angleOf(corner, center));
    }
}
