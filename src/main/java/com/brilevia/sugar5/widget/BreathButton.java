/*
 * Custom view that paints up to three bitmaps around a circle whose radius is set in onMeasure: a
 * main bitmap scaled about the center, an unscaled hint bitmap 15dp below the main bitmap's
 * top-left corner, and a center bitmap drawn last on top. All placement is computed from radius,
 * so drawing depends on measurement having run first. Touch handling reports each ACTION_DOWN to
 * an optional callback and then hands the event to normal View processing.
 */
package com.brilevia.sugar5.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ch.base.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BreathButton extends View {

    private float radius;//按钮的半径
    private float baseScale = 1f;//当前呼吸效果的比例
    private final float breathStep = 0.05f;//呼吸步伐
    private Matrix matrix;//自定义的矩阵
    private Bitmap baseBitmap, centerBitmap,mainBitmap,hintBitmap;//定义按钮的背景、中间图标、主图标、提示点
    private boolean breathing = false;//呼吸控制
    private final List<Object> objects = new ArrayList<>();
    private Paint bitmapPaint;
    /**
     * Receives one onPress call per ACTION_DOWN, made before the view's own touch handling runs.
     */
    public interface OnTouchCallback{
        void onPress();
    }

    private float scale = 1f;

    public BreathButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public BreathButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With exact width and height the radius is half the width and the height is ignored; e.g.
        // an exact 200px width gives radius 100 even with a 300px height.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            radius = widthSize / 2f;
        } else {
            // Otherwise the radius comes from baseBitmap's width, or from the given width without one.
            radius = baseBitmap != null ? baseBitmap.getWidth() / 2f : widthSize / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The main bitmap and its hint go first, so the center bitmap overlays them.
        drawMain(canvas);
        drawCenter(canvas);
    }

    private void drawCenter(Canvas canvas) {
        canvas.save();
        if (centerBitmap != null) {
            canvas.drawBitmap(centerBitmap, getLeftOffset(centerBitmap), getTopOffset(centerBitmap), null);
        }
        canvas.restore();
    }

    private void drawScaled(Canvas canvas, float scale, Bitmap bitmap, Paint paint) {
        drawMatrix(canvas, getLeftOffset(bitmap), getTopOffset(bitmap), scale, bitmap, paint);
    }

    private void drawMatrix(Canvas canvas, float x, float y, float scale, Bitmap bitmap, Paint paint) {
        matrix.reset();
        // Translating first and then scaling about (radius, radius) grows the bitmap from the
        // view's center rather than its own corner; e.g. with radius 100 and scale 1.1, a corner
        // at 60 moves to 100 + (60 - 100) * 1.1 = 56.
        matrix.postTranslate(x, y);
        matrix.postScale(scale, scale, radius, radius);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    private float getLeftOffset(Bitmap bitmap) {
        // The shift halves by rounding down: radius 100 and width 81 give 100 - 40 = 60, so an
        // odd-sized bitmap sits half a pixel right of center.
        return radius - (bitmap.getWidth() >> 1);
    }

    private float getTopOffset(Bitmap bitmap) {
        return radius - (bitmap.getHeight() >> 1);
    }

    private void drawMain(Canvas canvas) {
        canvas.save();
        if (mainBitmap != null) {
            drawScaled(canvas, scale, mainBitmap, bitmapPaint);
            if (hintBitmap != null) {
                // Resetting drops the translate and scale left by drawScaled, so the hint is
                // placed from the main bitmap's unscaled offsets and does not follow its edge when
                // scale differs from 1.
                matrix.reset();
                float x = getLeftOffset(mainBitmap);
                float y = getTopOffset(mainBitmap) + AppUtils.dipToPx(15F);

                matrix.postTranslate(x, y);

                canvas.drawBitmap(hintBitmap, matrix, bitmapPaint);

            }
        }
        canvas.restore();
    }

    public enum HANDS_BUTTON_STATUS {
        HAND, LOVE, CHAT, DEFAULT
    }


    private OnTouchCallback touchCallback;

    public void setOnTouchCallback(OnTouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (touchCallback != null) {
                touchCallback.onPress();
            }
        }

        // The callback has already fired by now; when the view is not clickable, super returns
        // false for DOWN and the rest of that gesture is not delivered to this view.
        return super.onTouchEvent(event);
    }
}
