/*
 * A custom View that draws a vertical progress bar rising from a chosen view as click() is called
 * repeatedly, with a combo counter bubble, grade images, a timed countdown and a star animation,
 * and reports each stage to a ClickListener. The first click starts a Timer whose FrameTask calls
 * tick every 16 ms on the timer thread. tick advances the clocks, runs updateState (state
 * transitions and callbacks), then updateBitmap and updateShine (image choice), then advance
 * (positions), and posts a redraw. onDraw then paints from the same fields on the UI thread, with
 * three lock objects guarding the bitmap swaps between the two threads. Callers create the bar,
 * call alignToView, then setListener, and only then click, because reset clears the listener.
 */
package com.brilevia.sugar5.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.plattysoft.leonids.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Constructing one adds it to the parent at once. A finished round ends in reset, which returns
 * the view to IDLE without removing it, so the same instance serves later rounds.
 */
public class ClickBar extends View {
    private static final int darkColor = Color.parseColor("#323250");
    /**
     * Milliseconds the bar is given in updateSpeed to close the gap to its target, and the divisor
     * of the bounce-scale step. It is 100 normally and 200 while the bonus bounce fades.
     */
    private long animDuration = 100;
    /**
     * Clicks in the current round, zeroed by reset and by the first click out of IDLE. Values
     * above 1 switch on the combo visuals: colored fill, grade images and the counter bubble.
     */
    private int clickCount;
    private ClickListener listener;
    /**
     * Shine images per grade, indexed by getGradeIndex in the same order as the first four
     * clickBitmaps.
     */
    private final int[] shineResIds = new int[]{R.drawable.img_click_gradeone_shine, R.drawable.img_click_gradesecond_shine,
            R.drawable.img_click_gradethird_shine, R.drawable.img_click_gradefouth_shine};
    private int shineResId;
    private static final int redColor = Color.parseColor("#E81600");
    /**
     * Given in dp here and converted to pixels once in attach.
     */
    private int innerWidth = 14;
    private static final int[] gradientColors = new int[]{Color.parseColor("#9EEEAC"), Color.parseColor("#84EC81"), Color.parseColor("#FFDE00"), Color.parseColor("#FF8A00")};
    private int outerWidth = 24;
    /**
     * Current animation phase, written only through changeState and read by both the timer thread
     * and the UI thread.
     */
    public AnimationState clickState;
    /**
     * These three locks guard currentBitmap, baseBitmap and shineBitmap in turn, which the timer
     * thread replaces or clears while onDraw reads them.
     */
    private final Object bitmapLock = new Object();
    private final Object baseLock = new Object();
    private final Object shineLock = new Object();
    private Paint barPaint;
    private Timer timer;
    private FrameTask frameTask;
    private ViewGroup parent;
    private Activity activity;
    /**
     * Milliseconds the current countdown image has been on screen; tick advances it only while
     * countdownShowing.
     */
    private long countdownTime;
    /**
     * Round time in ms at which the next countdown image appears: 2700, 3700, 4700, 5700, then
     * 6700, which is past stageTimeLimit and ends the sequence.
     */
    private int nextCountdownStep;
    private Paint countdownPaint;
    private Paint easterPaint;
    private Paint textPaint;
    private Matrix countdownMatrix;
    private Matrix bitmapMatrix;
    private Bitmap countdownBitmap;
    private Matrix starMatrix;
    private Bitmap baseBitmap;
    private Bitmap currentBitmap;
    private Bitmap shineBitmap;
    private int baseHeight;
    private int baseWidth;
    private Bitmap starBitmap;
    private Bitmap starFireBitmap;
    private Bitmap starShineBitmap;
    private boolean countdownShowing;


    /**
     * Pixels per 16 ms tick that advance adds to offset in UP and DOWN; it is negative while the
     * bar falls.
     */
    private float velocity;

    /**
     * Round clock in ms, advanced by 16 per tick; lastClickTime, downDeadline, stageTimeLimit and
     * the countdown steps are all measured on it.
     */
    private long time;
    /**
     * Milliseconds spent in EASTER and EASTER_TOP; it drives the star crossfade and the pulsing.
     */
    private long easterTime;
    /**
     * Pixels per tick that the star travels toward easterTarget and back.
     */
    private float easterStep;
    private int buttonOffset;
    private int viewHalfHeight;
    /**
     * Value of time at which the CHANGE phase gives way to DOWN.
     */
    private long downDeadline;
    /**
     * fadeAlpha fades the inner bar and bitmapAlpha fades the shine image; both are 255 after
     * reset and fall to 0 in the CHANGE phases.
     */
    private int fadeAlpha;
    private int bitmapAlpha;
    private boolean easterDone;
    private float bottomExtra;
    private int clickX;
    private float bounceScale;
    private Bitmap handBitmap;
    private int countdownY;
    /**
     * Value of time at the latest click; a 300 ms gap after it ends the streak.
     */
    private long lastClickTime;
    /**
     * Window position of the parent, used to turn window coordinates into parent-local ones.
     */
    private int[] windowLocation;
    private long easterChangeTime;
    private long changeTime;
    private float easterOffset;
    /**
     * easterOffset is the star's current shift added to the bar top in getCurrentY, and
     * easterTarget is where that shift stops.
     */
    private float easterTarget;
    /**
     * Round-time limit, 6000 ms after reset; a streak still running past it ends on the next tick.
     */
    private long stageTimeLimit;
    /**
     * Ensures onClickOver fires once per CHANGE or EASTER_CHANGE phase.
     */
    private boolean clickOverNotified;
    /**
     * Pixels per dp, taken from the horizontal dpi divided by 160. For example, xdpi 320 gives 2,
     * so an innerWidth of 14 dp becomes 28 px.
     */
    private float density;
    private int offsetAdjust;
    private Bitmap[] clickBitmaps;
    private RectF rect;
    /**
     * Sits 105 dp above clickY and is read only by the easterTarget formula in attach.
     */
    private float limitY;
    /**
     * How many pixels the bar top sits above clickY; getCurrentY subtracts it.
     */
    private float offset;
    private int parentCenterX;
    private int parentCenterY;
    /**
     * bonusActive lifts the target by 10 dp and grows the bounce; bonusFading shrinks the bounce
     * back to 1 once the raised target is reached.
     */
    private boolean bonusActive;
    private boolean bonusFading;
    private int clickY;
    /**
     * Count at which the counter turns red; its quarter is the click step between grades.
     */
    private int comboThreshold;

    /**
     * Defaults are set before attach because attach converts innerWidth and outerWidth to pixels
     * in place and fills clickBitmaps; reordering would break both.
     */
    public ClickBar(Activity activity, int parentId) {
        super(activity);
        animDuration = 100;
        shineResId = 0;
        innerWidth = 14;
        outerWidth = 24;
        velocity = 0;
        clickBitmaps = new Bitmap[5];
        offset = 0;
        rect = new RectF();
        bounceScale = 1;
        offsetAdjust = 0;
        bonusActive = false;
        bonusFading = false;
        comboThreshold = 40;
        attach(activity, parentId);
    }

    public static ClickBar create(Activity activity, int parentId) {
        return new ClickBar(activity, parentId);
    }

    /**
     * Looks up the parent by id, adds this view to it, prepares paints and sizes, and loads every
     * bitmap, then resets to IDLE.
     */
    private void attach(Activity activity, int parentId) {
        this.activity = activity;
        this.parent = (ViewGroup) activity.findViewById(parentId);
        if (windowLocation == null) {
            windowLocation = new int[2];
        }

        // Stored so alignToView can subtract it from another view's window position.
        parent.getLocationInWindow(windowLocation);
        // Read at this moment; parentCenterX is where countdown images are centred horizontally.
        parentCenterX = parent.getWidth() / 2;
        parentCenterY = parent.getHeight() / 2;
        parent.addView(this);
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        density = activity.getResources().getDisplayMetrics().xdpi / 160.0F;
        textPaint = new TextPaint();
        textPaint.setColor(darkColor);
        textPaint.setTextSize(64.0F);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        innerWidth = (int) toPixels((float) innerWidth);
        outerWidth = (int) toPixels((float) outerWidth);
        countdownY = (int) toPixels(250.0F);

        clickBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.img_click_gradeone);
        clickBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.img_click_gradesecond);
        clickBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.img_click_gradethird);
        clickBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.img_click_gradefouth);
        clickBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.img_click_once);

        starShineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_click_gradetop_shine);
        handBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_handsup_50px);
        starFireBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_click_gradetop_fire);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_click_gradetop);

        // The base image is the single-tap image itself. baseHeight also centres currentBitmap
        // vertically in onDraw.
        baseBitmap = clickBitmaps[4];
        baseHeight = baseBitmap.getHeight();
        baseWidth = baseBitmap.getWidth();
        // A third of the single-tap image's height forms part of the bar's resting height in
        // getTargetOffset.
        buttonOffset = clickBitmaps[4].getHeight() / 3;
        countdownMatrix = new Matrix();
        bitmapMatrix = new Matrix();
        countdownPaint = new Paint();
        easterPaint = new Paint();
        // Uses clickY and limitY as they stand at this moment, before any alignToView call.
        easterTarget = toPixels(230.0F) - (clickY - limitY);
        // The step covers easterTarget in 400 ms, or 25 ticks of 16 ms. For example, a target of
        // 460 px gives 18.4 px per tick.
        easterStep = easterTarget / 400 * 16.0F;


        // Ends construction in IDLE with the listener cleared, so setListener has to come after
        // create.
        reset();
    }

    /**
     * 以给定View的中心作为进度条的起点位置
     *
     * @param view
     * @return
     */
    public ClickBar alignToView(View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        // The chosen view's centre in the parent's coordinates becomes the bar's base point.
        clickX = loc[0] - windowLocation[0] + view.getWidth() / 2;
        viewHalfHeight = view.getHeight() / 2;
        clickY = loc[1] - windowLocation[1] + viewHalfHeight;
        limitY = (float) clickY - toPixels(105.0F);
        return this;
    }

    /**
     * One tick every 16 ms, about 60 frames per second. The timer is stopped by reset().
     */
    private void startTimer() {
        // Zeroing the clock makes every threshold count from the first click.
        time = 0L;
        timer = new Timer();
        frameTask = new FrameTask(this);
        // First tick runs at once, then every 16 ms on the Timer's own thread.
        timer.schedule(frameTask, 0L, 16L);
    }

    /**
     * 倒计时的图片出现的位置
     *
     * @param y
     */
    public void setCountdownY(int y) {
        countdownY = y;
    }

    /**
     * 调整中间承载中间球的高度
     *
     * @param adjust
     */
    public void setOffsetAdjust(int adjust) {
        offsetAdjust = (int) toPixels((float) adjust);
    }

    /**
     * Runs once per tick before updateBitmap, updateShine and advance, so a transition made here
     * already affects this tick's images and movement. It is synchronized on the view like click,
     * so a click cannot interleave with a transition.
     */
    private synchronized void updateState() {
        switch (clickState) {
            case UP:
                // For example, with the last click at 1200 ms, the tick at 1520 ms sees a 320 ms
                // gap and ends the streak.
                if (time - lastClickTime > 300L || time > stageTimeLimit) {
                    // A streak of two or more clicks goes through CHANGE; a single click reports
                    // type 0 and falls straight away.
                    if (clickCount > 1) {
                        changeState(AnimationState.CHANGE);
                        downDeadline = time + 1100L;
                        return;
                    }

                    if (listener != null) {
                        listener.onClickOver(clickX, (int) (clickY - offset), 0);
                    }

                    changeState(AnimationState.DOWN);
                    // Sets the fall to take about 800 ms. For example, an offset of 200 px gives
                    // -4 px per tick over 50 ticks.
                    velocity = -offset / 800.0F * 16.0F;
                } else {
                    if (bonusActive) {
                        animDuration = 100;
                        // Grows by 1.6 / 100 = 0.016 per tick, reaching the 1.1 cap in about 7
                        // ticks.
                        bounceScale = Math.min(1.1F, bounceScale + 1.6F / (float) animDuration);
                        // Exact equality works because advance snaps offset onto the target once
                        // it is within one step.
                        if (offset == getTargetOffset()) {
                            bonusActive = false;
                            bonusFading = true;
                        }
                    } else if (bonusFading) {
                        animDuration = 200;
                        // Shrinks by 1.6 / 200 = 0.008 per tick, back down to 1.
                        bounceScale = Math.max(1, bounceScale - 1.6F / (float) animDuration);
                        if (offset == getTargetOffset()) {
                            bonusFading = false;
                        }
                    }
                }
                break;
            case EASTER_READY:
                // Holding easterTime at 0 while waiting makes the EASTER crossfade start from
                // zero.
                easterTime = 0L;
                if (time - lastClickTime > 300L || time > stageTimeLimit) {
                    changeState(AnimationState.EASTER);
                }
                break;
            case DOWN:
                animDuration = 100;
                synchronized (shineLock) {
                    shineBitmap = null;
                }

                // A negative offset means the bar is fully down. finishAnimation stops the timer
                // and resets everything, and offset is then pinned to 0.
                if (offset < 0.0F) {
                    finishAnimation();
                    offset = 0.0F;
                }
                break;
            case CHANGE:
                synchronized (shineLock) {
                    shineBitmap = null;
                }
                // tick adds 16 to changeTime before this runs, so the first CHANGE tick sees 16.
                // The callback fires once at 400 ms, with type 2 if round time has passed
                // stageTimeLimit by then and type 1 otherwise.
                if (changeTime >= 400L) {
                    synchronized (bitmapLock) {
                        currentBitmap = null;
                    }
                    if (!clickOverNotified) {
                        if (listener != null) {
                            listener.onClickOver(clickX, (int) (clickY - offset),
                                    time > stageTimeLimit ? 2 : 1);
                        }

                        clickOverNotified = true;
                    }
                }

                if (changeTime > 300L) {
                    if (changeTime > 400L) {
                        fadeAlpha = 0;
                        bitmapAlpha = 0;
                        synchronized (bitmapLock) {
                            currentBitmap = null;
                        }
                    } else {
                        // A linear fade from 300 to 400 ms. For example, at 352 ms alpha is 255 ×
                        // (1 - 0.52) ≈ 122.
                        fadeAlpha = (int) (255.0F * (1.0F - (float) (changeTime - 300L) / 100.0F));
                        bitmapAlpha = fadeAlpha;
                    }
                }

                // CHANGE lasts 1100 ms in all before the bar falls, using the same 800 ms velocity
                // rule as a single tap.
                if (time > downDeadline) {
                    changeState(AnimationState.DOWN);
                    velocity = -offset / 800.0F * 16.0F;
                }
                break;
            case EASTER:
                // Exact equality relies on advance clamping easterOffset to easterTarget.
                if (easterOffset == easterTarget) {
                    if (listener != null) {
                        listener.onEasterTop();
                    }

                    changeState(AnimationState.EASTER_TOP);
                } else if (easterTime <= 500L) {
                    // A crossfade over 500 ms. For example, at 250 ms both the bitmap and the
                    // stars sit near alpha 127.
                    bitmapAlpha = (int) (255.0F * (1.0F - (float) easterTime / 500.0F));
                    easterPaint.setAlpha((int) (255L * easterTime / 500.0F));
                } else if (!easterDone) {
                    bitmapAlpha = 0;
                    synchronized (shineLock) {
                        shineBitmap = null;
                    }
                    synchronized (bitmapLock) {
                        currentBitmap = null;
                    }
                    easterPaint.setAlpha(255);
                    easterDone = true;

                    if (listener != null) {
                        listener.onEasterBegin();
                    }
                }
                break;
            case EASTER_CHANGE:
                // Reports type 3 once at 400 ms, fades from 100 to 200 ms, and moves to
                // EASTER_DOWN at 700 ms.
                if (easterChangeTime >= 400L
                        && !clickOverNotified) {
                    if (listener != null) {
                        listener.onClickOver(clickX, (int) getCurrentY(), 3);
                    }

                    clickOverNotified = true;
                }

                if (easterChangeTime >= 700L) {
                    changeState(AnimationState.EASTER_DOWN);

                    if (listener != null) {
                        listener.onEasterDown();
                    }
                }

                if (easterChangeTime > 100L) {
                    if (easterChangeTime > 200L) {
                        fadeAlpha = 0;
                        bitmapAlpha = 0;
                    } else {
                        fadeAlpha = (int) (255.0F * (1.0F - (float) (easterChangeTime - 100L) / 100.0F));
                        bitmapAlpha = fadeAlpha;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * With the default threshold of 40 the step is 10, so counts 0–9 map to 0, 10–19 to 1, 20–29
     * to 2 and 30 upward to 3. A threshold below 4 makes the step 0, and the division throws
     * ArithmeticException.
     */
    private int getGradeIndex() {
        int step = comboThreshold / 4;
        return Math.min(clickCount / step, 3);
    }

    /**
     * In UP a single click shows the single-tap image and a combo shows the grade image; falling
     * states show the single-tap image. Other states keep whatever was set.
     */
    private void updateBitmap() {
        if (clickState == AnimationState.UP) {
            if (clickCount > 1) {
                synchronized (bitmapLock) {
                    currentBitmap = clickBitmaps[getGradeIndex()];
                }
            } else if (clickCount == 1) {
                currentBitmap = clickBitmaps[4];
            }
        } else if (clickState == AnimationState.DOWN || clickState == AnimationState.EASTER_DOWN) {
            synchronized (bitmapLock) {
                currentBitmap = clickBitmaps[4];
            }
        }
    }

    /**
     * Only a combo in UP gets a shine; the image for the current grade is decoded under shineLock.
     */
    private void updateShine() {

        if (clickState == AnimationState.UP && clickCount > 1) {
            int prevResId = shineResId;
            shineResId = shineResIds[getGradeIndex()];
            if (prevResId != shineResId || shineResId != 0) {
                synchronized (shineLock) {
                    shineBitmap = BitmapFactory.decodeResource(activity.getResources(), shineResId);
                }
            }
        }
    }

    /**
     * Accepted only in UP, IDLE and EASTER_READY. In any other state it returns the count
     * unchanged.
     */
    public synchronized int click() {
        if (clickState == AnimationState.UP || clickState == AnimationState.IDLE || clickState == AnimationState.EASTER_READY) {

            if (clickState == AnimationState.IDLE) {
                clickCount = 0;
                changeState(AnimationState.UP);
            }

            // The timer starts lazily on the first accepted click; reset and finishAnimation
            // cancel it.
            if (timer == null) {
                startTimer();
            }

            ++clickCount;
            lastClickTime = time;
            if (clickState == AnimationState.UP) {
                // Only the 10th, 20th and 30th clicks trigger the bonus bounce.
                if (clickCount > 0 && clickCount <= 30 && clickCount % 10 == 0) {
                    bonusActive = true;
                }

                // Each click re-aims velocity at the current target.
                updateSpeed();
            }
        }

        return clickCount;
    }

    /**
     * For example, at density 2, 105 dp becomes 210 px.
     */
    public float toPixels(float dp) {
        return this.density * dp;
    }

    /**
     * The listener is notified before reset, because reset sets it to null.
     */
    public void finishAnimation() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (listener != null) {
            listener.onAnimationFinish();
        }

        reset();
    }

    /**
     * reset runs first, so the timer is cancelled before these bitmaps are recycled.
     */
    public void release() {
        reset();
        synchronized (shineLock) {
            if (shineBitmap != null) {
                shineBitmap.recycle();
                shineBitmap = null;
            }
        }

        synchronized (bitmapLock) {
            if (currentBitmap != null) {
                currentBitmap.recycle();
                currentBitmap = null;
            }
        }

        synchronized (baseLock) {
            if (baseBitmap != null) {
                baseBitmap.recycle();
                baseBitmap = null;
            }
        }
    }

    /**
     * Screen y of the bar top, which is also the centre of the moving images and stars.
     */
    private float getCurrentY() {
        return clickY - offset + easterOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in IDLE.
        if (clickState != AnimationState.IDLE) {
            barPaint.setStyle(Paint.Style.FILL);
            float top = getCurrentY();
            // The bar bottom is capped at 100 px below the parent's height.
            float bottom = Math.min((float) clickY + bottomExtra, (float) (parent.getHeight() + 100));

            float border = toPixels(2.0F);

            int outerRadius = outerWidth / 2;
            rect.set(clickX - outerRadius, top, clickX + outerRadius, bottom);
            barPaint.setColor(darkColor);
            canvas.drawRoundRect(rect, outerRadius, outerRadius, barPaint);
            // A white bar inset by a 2 dp border inside the dark one leaves a dark outline.
            rect.set(clickX - outerRadius + border, top + border, clickX + outerRadius - border, bottom - border);
            barPaint.setColor(Color.WHITE);
            canvas.drawRoundRect(rect, outerRadius, outerRadius, barPaint);

            // The colored fill appears only for combos and is hidden while falling.
            if (clickCount > 1 && clickState != AnimationState.DOWN && clickState != AnimationState.IDLE && clickState != AnimationState.EASTER_DOWN) {
                int innerRadius = innerWidth / 2;
                float innerOffset = (float) (outerRadius - innerRadius);
                rect.set(clickX - innerRadius, top + innerOffset, clickX + innerRadius, bottom - innerOffset);
                barPaint.setColor(getBarColor());
                // setColor also sets the alpha, so fadeAlpha has to be applied after it.
                barPaint.setAlpha(fadeAlpha);
                canvas.drawRoundRect(rect, innerRadius, innerRadius, barPaint);
            }

            if (clickState != AnimationState.IDLE) {
                // Stars, shine, the current image and the base are drawn in that order, each over
                // the previous one.
                drawEasterStars(canvas);
                synchronized (shineLock) {
                    if (shineBitmap != null) {
                        int vx = clickX - shineBitmap.getWidth() / 2;
                        float vy = top - shineBitmap.getHeight() / 2;
                        barPaint.setAlpha(bitmapAlpha);
                        canvas.drawBitmap(shineBitmap, vx, vy, barPaint);
                    }
                }

                synchronized (bitmapLock) {
                    if (currentBitmap != null) {
                        bitmapMatrix.reset();
                        int vx = clickX - (currentBitmap.getWidth() >> 1);
                        // Vertical centring uses baseHeight rather than the current image's own
                        // height.
                        int vy = (int) (getCurrentY() - (float) (baseHeight >> 1));
                        bitmapMatrix.postTranslate(vx, vy);
                        // The bounce scales around the bar top, so the image grows in place.
                        bitmapMatrix.postScale(bounceScale, bounceScale, clickX, getCurrentY());
                        canvas.drawBitmap(currentBitmap, bitmapMatrix, null);
                    }
                }

                drawBase(canvas);
            }

            if ((clickState == AnimationState.UP || clickState == AnimationState.EASTER_READY) && clickCount > 1) {
                float textY = top - toPixels(25.0F);
                String text = String.format("x%d", clickCount);
                Rect r = new Rect();
                // The counter turns red once clickCount reaches comboThreshold.
                if (clickCount < comboThreshold) {
                    textPaint.setColor(darkColor);
                } else {
                    textPaint.setColor(redColor);
                }

                textPaint.getTextBounds(text, 0, text.length(), r);
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // The offset from the box centre to the text baseline that centres the glyphs
                // vertically.
                float baselineY = (fm.bottom - fm.top) / 2.0F - fm.bottom;
                float textWidth = r.width();
                float rectHeight = r.height();
                float vPadding = toPixels(5.0F);
                float hPadding = toPixels(8.0F);
                float left = clickX - textWidth / 2.0F - hPadding;
                float right = textWidth / 2.0F + clickX + hPadding;
                // The bubble's bottom edge sits 25 dp above the bar top, and the box is the text
                // height plus 5 dp padding top and bottom.
                rect.set(left, textY - rectHeight - vPadding * 2.0F, right, textY);
                float cornerRadius = toPixels(12.0F);
                barPaint.setColor(Color.WHITE);
                barPaint.setStrokeWidth(toPixels(2.0F));
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, barPaint);
                barPaint.setColor(darkColor);
                barPaint.setStyle(Paint.Style.STROKE);
                // The same rectangle is filled white, then stroked dark. The style stays STROKE
                // afterwards, which is why onDraw sets FILL at its start.
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, barPaint);
                float textBaseline = rect.centerY() + baselineY;
                canvas.drawText(text, rect.centerX(), textBaseline, textPaint);
            }

            // CHANGE is included so a countdown image already on screen can finish, though only UP
            // and EASTER_READY start new ones.
            if (clickState == AnimationState.UP || clickState == AnimationState.CHANGE || clickState == AnimationState.EASTER_READY) {
                drawCountdown(canvas);
            }

            if (handBitmap != null) {
                // The hand image stays centred on the base point in every non-idle state.
                canvas.drawBitmap(handBitmap, clickX - handBitmap.getWidth() / 2, clickY - handBitmap.getHeight() / 2, null);
            }
        }
    }

    /**
     * In EASTER the three star layers appear from 200 ms, using the easterPaint alpha set in
     * updateState. EASTER_TOP adds pulsing.
     */
    private void drawEasterStars(Canvas canvas) {
        if (starBitmap != null && starFireBitmap != null && starShineBitmap != null) {
            float cy = getCurrentY();
            if (clickState == AnimationState.EASTER) {
                if (easterTime >= 200L) {
                    float left = clickX - (starShineBitmap.getWidth() >> 1);
                    float top = (int) (cy - (float) (starShineBitmap.getHeight() >> 1));
                    canvas.drawBitmap(starShineBitmap, left, top, easterPaint);
                    left = clickX - (starFireBitmap.getWidth() >> 1);
                    top = (int) (cy - (float) (starFireBitmap.getHeight() >> 1));
                    canvas.drawBitmap(starFireBitmap, left, top, easterPaint);
                    left = clickX - (starBitmap.getWidth() >> 1);
                    top = (int) (cy - (float) (starBitmap.getHeight() >> 1));
                    canvas.drawBitmap(starBitmap, left, top, easterPaint);
                }
            } else if (clickState == AnimationState.EASTER_TOP) {
                if (starMatrix == null) {
                    starMatrix = new Matrix();
                }

                long norm = easterTime - 400L;
                // A triangle wave with an 800 ms period. At easterTime 400 it is 1, at 800 it is 0
                // and at 1200 it is 1 again.
                float factor = (float) Math.abs(norm % 800L - 400L) / 400.0F;
                float left = clickX - (starShineBitmap.getWidth() >> 1);
                float top = (int) (cy - (float) (starShineBitmap.getHeight() >> 1));
                // Star alpha pulses between about 178 and 255.
                easterPaint.setAlpha((int) (255.0F * (0.7F + 0.3F * factor)));
                canvas.drawBitmap(starShineBitmap, left, top, easterPaint);
                starMatrix.reset();
                left = clickX - (starFireBitmap.getWidth() >> 1);
                top = (int) (cy - (float) (starFireBitmap.getHeight() >> 1));
                // The fire layer pulses between 0.9 and 1.0 in scale, around the star's centre.
                float scale = factor * 0.1F + 0.9F;
                starMatrix.postTranslate(left, top);
                starMatrix.postScale(scale, scale, clickX, cy);
                canvas.drawBitmap(starFireBitmap, starMatrix, null);
                left = clickX - (starBitmap.getWidth() >> 1);
                top = (int) (cy - (float) (starBitmap.getHeight() >> 1));
                canvas.drawBitmap(starBitmap, left, top, easterPaint);
            }
        }
    }

    /**
     * The base is drawn only in the change and falling states. In DOWN and EASTER_DOWN timeVal
     * stays 0, so the scale is 1.
     */
    private void drawBase(Canvas canvas) {
        if (baseBitmap != null) {
            synchronized (baseLock) {
                if (clickState == AnimationState.CHANGE || clickState == AnimationState.EASTER_CHANGE
                        || clickState == AnimationState.DOWN || clickState == AnimationState.EASTER_DOWN
                ) {
                    long timeVal = 0L;
                    if (clickState == AnimationState.CHANGE) {
                        // In CHANGE the base appears 200 ms late.
                        timeVal = changeTime - 200L;
                    } else if (clickState == AnimationState.EASTER_CHANGE) {
                        timeVal = easterChangeTime;
                    }

                    bitmapMatrix.reset();
                    int vx = clickX - baseWidth / 2;
                    int vy = (int) (getCurrentY() - (float) (baseHeight >> 1));
                    bitmapMatrix.postTranslate(vx, vy);

                    // A negative timeVal means the base is not shown yet.
                    if (timeVal >= 0L) {
                        float scale = 1.0F;
                        if (clickState == AnimationState.CHANGE || clickState == AnimationState.EASTER_CHANGE) {
                            if (timeVal <= 400L) {
                                // Grows from 0 to 1.2 over 400 ms, then eases back to 1.0 by 700
                                // ms, after which the scale stays 1. For example, changeTime 400
                                // gives timeVal 200 and a scale of 0.6.
                                scale = (float) timeVal * 1.2F / 400.0F;
                            } else if (timeVal <= 700L) {
                                scale = 1.2F - 0.2F * (float) (timeVal - 400L) / 300.0F;
                            }
                        }

                        bitmapMatrix.postScale(scale, scale, clickX, getCurrentY());
                        canvas.drawBitmap(baseBitmap, bitmapMatrix, null);
                    }
                }
            }
        }
    }

    private void drawCountdown(Canvas canvas) {
        canvas.save();
        // Because this runs from onDraw, a new image appears on the first frame drawn once round
        // time reaches the step.
        if (!countdownShowing && time >= nextCountdownStep
                && nextCountdownStep <= stageTimeLimit
                && (clickState == AnimationState.UP || clickState == AnimationState.EASTER_READY)) {

            showCountdown(nextCountdownStep);
            nextCountdownStep += 1000;
            countdownTime = 0L;
            countdownShowing = true;
        } else if (countdownShowing) {
            if (countdownTime >= 700L) {
                countdownShowing = false;
            } else {
                countdownMatrix.reset();
                int countdownLeft = parentCenterX - countdownBitmap.getWidth() / 2;
                int countdownTop = countdownY - countdownBitmap.getHeight();
                countdownMatrix.postTranslate((float) countdownLeft, (float) countdownTop);
                countdownPaint.setAlpha(255);
                int fadeStart = 500;
                // nextCountdownStep is already 6700 while the final image shows. The later fade
                // start of 800 ms is never reached, since the image hides at 700 ms, so the final
                // image does not fade.
                if (nextCountdownStep == 6700) {
                    fadeStart = 800;
                }

                int countdownAlpha;
                // The image grows from nothing to full size over 300 ms, around its own centre.
                if (countdownTime <= 300L) {
                    float scale = (float) countdownTime / 300.0F;
                    countdownMatrix.postScale(scale, scale, (float) parentCenterX, (float) (countdownTop + countdownBitmap.getHeight() / 2));
                } else if (countdownTime > fadeStart) {
                    // Fades over 500–700 ms. For example, at 600 ms alpha is 255 × 0.5 ≈ 127.
                    countdownAlpha = (int) (255.0F * (1.0F - (countdownTime - 500L) / 200.0F));
                    countdownPaint.setAlpha(countdownAlpha);
                }

                canvas.drawBitmap(countdownBitmap, countdownMatrix, countdownPaint);
            }
        }

        canvas.restore();
    }

    /**
     * Loads the image for the step and reports 3, 2, 1, then 0. Any other step keeps the previous
     * image.
     */
    private void showCountdown(int step) {
        switch (step) {
            case 2700:
                countdownBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_countbackwards_three);
                if (listener != null) {
                    listener.onCountDown(3);
                }
                break;
            case 3700:
                countdownBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_countbackwards_two);
                if (listener != null) {
                    listener.onCountDown(2);
                }
                break;
            case 4700:
                countdownBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_countbackwards_one);
                if (listener != null) {
                    listener.onCountDown(1);
                }
                break;
            case 5700:
                countdownBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_countbackwards_final);
                if (listener != null) {
                    listener.onCountDown(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the timer thread. The clocks move before updateState, and postInvalidate is used
     * because this is not the UI thread.
     */
    private void tick() {
        time += 16L;
        if (countdownShowing) {
            countdownTime += 16L;
        }

        if (clickState == AnimationState.EASTER_CHANGE) {
            easterChangeTime += 16L;
        }

        if (clickState == AnimationState.CHANGE) {
            changeTime += 16L;
        }

        if (clickState == AnimationState.EASTER || clickState == AnimationState.EASTER_TOP) {
            easterTime += 16L;
        }

        updateState();
        updateBitmap();
        updateShine();
        advance();
        postInvalidate();
    }

    /**
     * Cancels the timer, clears the listener and restores IDLE with round clocks at 0, a 6000 ms
     * limit and the countdown starting at 2700.
     */
    private void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        listener = null;
        shineResId = 0;
        easterOffset = 0.0F;
        bottomExtra = 0.0F;
        easterDone = false;
        bottomExtra = 0.0F;
        easterTime = 0L;
        changeState(AnimationState.IDLE);
        fadeAlpha = 255;
        bitmapAlpha = 255;
        stageTimeLimit = 6000L;
        offset = 0.0F;
        clickOverNotified = false;
        changeTime = 0L;
        easterChangeTime = 0L;
        lastClickTime = 0L;
        clickCount = 0;
        time = 0L;
        nextCountdownStep = 2700;
    }

    private void updateSpeed() {
        if (clickState == AnimationState.UP) {
            // Covers the gap in animDuration ms. For example, a gap of 112 px with duration 100
            // gives 17.92 px per tick, about 7 ticks.
            velocity = (getTargetOffset() - offset) * 16.0F / (float) animDuration;
        }
    }

    private int getBarColor() {
        return gradientColors[getGradeIndex()];
    }


    private void advance() {
        switch (clickState) {
            case UP:
                float target = getTargetOffset();
                // Moves by velocity and snaps to the target once within one step, so the target is
                // hit exactly.
                offset += velocity;
                if (Math.abs(offset - target) <= Math.abs(velocity)) {
                    offset = target;
                }

                // When the bonus ends the target drops by 10 dp, and this clamp pulls offset
                // straight down to it.
                if (!bonusActive && offset > target) {
                    offset = target;
                }
                break;
            case DOWN:
                // No clamp here; updateState ends the round once offset goes below zero.
                offset += velocity;
                break;
            case EASTER:
                // The star moves only after the 500 ms crossfade.
                if (easterTime >= 500L) {
                    if (easterOffset < easterTarget) {
                        easterOffset += easterStep;
                    } else {
                        easterOffset = easterTarget;
                    }
                }
                break;
            case EASTER_DOWN:
                // Descends by the same step, floored at 0.
                if (easterOffset > 0.0F) {
                    easterOffset -= easterStep;
                    easterOffset = Math.max(0.0F, easterOffset);
                } else {
                    easterOffset = 0.0F;
                }
                break;
            default:
                break;
        }
    }

    private float getTargetOffset() {
        float bonus = bonusActive ? toPixels(10.0F) : 0.0F;
        // For example, buttonOffset 30, viewHalfHeight 50 and no adjust give 80 px, or 100 px with
        // the bonus at density 2.
        return (float) (buttonOffset + viewHalfHeight) + bonus + (float) offsetAdjust;
    }

    public boolean isAcceptingClicks() {
        // The same states that click accepts.
        return clickState == AnimationState.UP || clickState == AnimationState.IDLE || clickState == AnimationState.EASTER_READY;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * The threshold has to be at least 4 for getGradeIndex to work.
     */
    public void setComboThreshold(int threshold) {
        comboThreshold = threshold;
    }

    /**
     * Holds the view through a WeakReference, so the scheduled task does not keep it reachable.
     */
    private class FrameTask extends TimerTask {
        private final WeakReference<ClickBar> barRef;

        FrameTask(ClickBar bar) {
            this.barRef = new WeakReference<>(bar);
        }

        @Override
        public void run() {
            if (this.barRef.get() != null) {
                ClickBar view = this.barRef.get();
                view.tick();
            }
        }
    }

    private void changeState(AnimationState state) {
        this.clickState = state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down during EASTER_TOP counts. The hit area is a square as wide as the
        // star, centred on the bar top.
        if (event.getAction() == MotionEvent.ACTION_DOWN && clickState == AnimationState.EASTER_TOP) {
            float distanceX = Math.abs((float) clickX - event.getX());
            float distanceY = Math.abs(getCurrentY() - event.getY());
            int radius = starBitmap.getWidth() / 2;
            if (distanceX < (float) radius && distanceY < (float) radius && listener != null) {
                listener.onEasterStarClick();
            }
        }

        // The event always goes on to the default View handling.
        return super.onTouchEvent(event);
    }

    public void hide() {
        this.reset();
        this.setVisibility(View.GONE);
        // Reports the visibility change to VdsAgent.
        VdsAgent.onSetViewVisibility(this, View.GONE);
    }

    /**
     * Transitions: IDLE→UP on click; UP→CHANGE or DOWN; CHANGE→DOWN; DOWN→IDLE via
     * finishAnimation; EASTER_READY→EASTER→EASTER_TOP; EASTER_CHANGE→EASTER_DOWN.
     */
    private enum AnimationState {
        IDLE,
        UP,
        DOWN,
        CHANGE,
        EASTER_READY,
        EASTER,
        EASTER_TOP,
        EASTER_CHANGE,
        EASTER_DOWN
    }

    public interface ClickListener {
        /**
         * type is 0 for a single tap, 1 for a combo ended by a pause, 2 for a combo past the stage
         * time limit, and 3 from EASTER_CHANGE; y is the bar top when reported.
         */
        void onClickOver(int x, int y, int type);

        void onCountDown(int count);

        void onEasterBegin();

        void onEasterDown();

        void onEasterTop();

        void onEasterStarClick();

        void onAnimationFinish();
    }

}
