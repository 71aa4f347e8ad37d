/*
 * Draws a square view in which a loaded image grows from a small circle at a given position into a
 * full-width square while a black backdrop fades in. Callers call configure first. The first
 * onLayout then works out the end radius and centre offsets and starts a Glide load. When the
 * image or the error drawable arrives, startAnimation drives a 0-to-1 fraction through
 * applyFraction, which recomputes the bounds and corner radius and invalidates. onDraw clips the
 * bitmap to a rounded rectangle in its own layer, and dismiss plays the animation backwards and
 * drops the bitmap when it ends.
 */
package club.brivoza.app.club.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import club.brivoza.app.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ch.base.utils.glide.GlideImageLoader;

/**
 * 头像由小圆放大为方形的动画;
 *
 */

public class CircleAnimImageView extends View {
    /**
     * 矩形
     */
    private RectF bounds;
    /**
     * 画笔
     */
    private Paint paint;
    /**
     * 只显示两图层相交部分
     */
    private PorterDuffXfermode xfermode;
    /**
     * 进度动画
     */
    private ValueAnimator animator;

    /**
     * The image being animated. It is null until the load succeeds or fails, and onDraw draws
     * nothing while it is null.
     */
    private Bitmap bitmap;
    /**
     * 矩形圆角
     */
    private float cornerRadius = 0;
    /**
     * 动画执行时间点
     */
    private float fraction = 0;
    /**
     * 开始x点
     */
    private int startX;
    /**
     * 开始y点
     */
    private int startY;
    /**
     * 开始x偏移量
     */
    private int deltaX;
    /**
     * 开始y偏移量
     */
    private int deltaY;
    /**
     * 开始半径
     */
    private int startRadius;
    /**
     * 结束半径
     */
    private int endRadius;
    /**
     * Image address passed to configure; it is loaded once, on the first layout.
     */
    private String imageUrl;
    /**
     * Animation length in milliseconds, handed to ValueAnimator.setDuration.
     */
    private long duration;
    /**
     * Receives the start, end and cancel events forwarded from the internal animator. It must be
     * set before the image finishes loading, because the internal listener calls it directly.
     */
    private AnimatorListenerAdapter animatorListener;

    /**
     * 图片加载配置
     */
    private RequestOptions requestOptions = GlideImageLoader.INSTANCE.getOption(true)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .dontAnimate();
    /**
     * Makes onLayout compute the end values and request the image only once, although layout can
     * run many times.
     */
    private boolean hasLaidOut = false;
    /**
     * Set by dismiss so that the end of the reversed animation releases the bitmap, and later
     * draws show nothing.
     */
    private boolean clearBitmapOnEnd;

    public CircleAnimImageView(Context context) {
        this(context, null);
    }

    public CircleAnimImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAnimImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Must be called before the first layout. startX and startY give the top-left of the starting
     * circle, and the stored values are its centre: a top-left of (40, 100) with radius 30 gives a
     * centre of (70, 130). It also creates the paint and the SRC_IN mode that onDraw and
     * applyFraction rely on.
     */
    @SuppressWarnings("checkstyle:HiddenField")
    public void configure(String url, int startX, int startY, int startRadius, long duration) {
        this.imageUrl = url;
        this.duration = duration;
        this.startX = startX + startRadius;
        this.startY = startY + startRadius;
        this.startRadius = startRadius;

        bounds = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (!hasLaidOut) {
            hasLaidOut = true;

            // The view is square (see onMeasure), so half its width is both the final half-size
            // and the final centre coordinate.
            endRadius = getWidth() / 2;

            /* Calculate start and end values */
            deltaX = endRadius - startX;
            // Offsets from the start centre to the view centre. With width 600 the end radius is
            // 300, so a start centre of (70, 130) gives deltaX 230 and deltaY 170.
            deltaY = endRadius - startY;
            // requestOptions skips both the memory cache and the disk cache. On failure the avatar
            // set through error() arrives as errorDrawable, so the animation starts either way.
            Glide.with(this).asBitmap().apply(requestOptions).error(R.drawable.avatar).load(imageUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    bitmap = resource;
                    startAnimation();
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // Glide hands the failure image over as a Drawable. It is rendered into a
                    // bitmap so that onDraw handles both outcomes in the same way.
                    bitmap = drawableToBitmap(errorDrawable);
                    startAnimation();
                }
            });

        }
    }

    /**
     * Renders the drawable at its intrinsic size and keeps an alpha channel only when the drawable
     * is not opaque.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until the image is ready, nor after a finished dismiss has cleared it.
        if (bitmap != null) {
            /* Draw a black layer whose alpha follows the animation */
            canvas.drawARGB((int) (fraction * 255), 0, 0, 0);
            /* Draw rectangle and restore count */
            int count = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
            // Inside the layer the rounded rectangle is drawn first. With SRC_IN the bitmap then
            // keeps only the pixels that overlap it, which produces the circle-to-square mask.
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(bitmap, null, bounds, paint);
            // Cleared so that the next rounded rectangle is drawn normally and not masked.
            paint.setXfermode(null);
            canvas.restoreToCount(count);
        }
    }

    public void setAnimatorListener(AnimatorListenerAdapter animatorListener) {
        this.animatorListener = animatorListener;
    }

    /**
     * Any earlier animator is cancelled first, so that a second load result does not leave two
     * animators updating the same fields.
     */
    private void startAnimation() {
        if (animator != null) {
            animator.cancel();
        }

        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatorListener.onAnimationEnd(animation);
                if (clearBitmapOnEnd) {
                    bitmap = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animatorListener.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animatorListener.onAnimationStart(animation);
            }
        });
        // Each frame feeds the animator's 0-1 fraction into applyFraction, which moves the bounds
        // and asks for a redraw.
        animator.addUpdateListener(animation -> applyFraction(animation.getAnimatedFraction()));
        animator.start();
    }

    /**
     * Plays the grow animation backwards, so the image shrinks back into the circle. If no
     * animator exists yet, the listener is told the animation was cancelled and receives a null
     * Animator.
     */
    public void dismiss() {
        if (animator != null) {
            clearBitmapOnEnd = true;
            animator.reverse();
        } else if (animatorListener != null) {
            animatorListener.onAnimationCancel(null);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height is forced to the measured width, so the end square fills the whole view.
        int squareDimen = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(squareDimen, squareDimen);
    }

    /**
     * 按动画进度更新圆角和绘制区域
     *
     * @param ff 0.0 - 1.0
     */
    private void applyFraction(float ff) {
        // Worked case with startRadius 30, endRadius 300, start centre (70, 130) and fraction 0.5:
        // the corner radius is 15, r is 165, and the centre is (185, 215). The bounds are
        // therefore 20 to 350 horizontally and 50 to 380 vertically.
        fraction = ff;
        /*计算圆角*/
        cornerRadius = (1f - fraction) * startRadius;
        /*计算半径*/
        final float r = startRadius + fraction * (endRadius - startRadius);
        /*中心点位置*/
        final float cX = startX + fraction * deltaX;
        final float cY = startY + fraction * deltaY;
        /*更新绘制区域*/
        bounds.left = cX - r;
        bounds.right = cX + r;
        bounds.top = cY - r;
        bounds.bottom = cY + r;

        // Queues a redraw, which reads the new bounds, the corner radius and a backdrop alpha of
        // fraction times 255.
        postInvalidate();
    }
}
