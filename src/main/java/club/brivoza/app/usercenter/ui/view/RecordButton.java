/*
 * Draws a circular shutter button and turns taps into photo or video actions for a listener. In
 * photo mode a tap asks for a photo. In video mode a tap while idle only asks the listener to
 * start, and recording begins when startRecording is called. A timer then grows a progress arc and
 * ends the recording at the maximum duration. A tap while recording stops it, and it is reported
 * as finished, or as too short if under one second. The recording flag is atomic because both the
 * UI thread and the timer thread clear it.
 */
package club.brivoza.app.usercenter.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecordButton extends View {
    public interface ShutterListener {
        /**
         * 发起拍照的监听
         */
        void onTakePhoto();

        void onStartRecord();

        void onRecordFinished();

        /**
         * 录像时长太短的监听
         */
        void onRecordTooShort();
    }

    private Paint circlePaint;
    private Paint progressPaint;
    private int progressColor;
    private int normalColor;
    private int innerColor;
    private int recordColor;
    private float middleRadius;
    private float smallRadius;
    private float currentRadius;
    private float maxRadius;
    private float squareHalfSize;
    private RectF arcRect;
    /**
     * -1 until the first measure, so onMeasure computes the geometry only once.
     */
    private int measuredSize = -1;
    private float strokeWidth;
    /**
     * In canvas angles 270 degrees is the top of the circle, so the arc grows clockwise from
     * twelve o'clock.
     */
    private int startAngle = 270;
    private float sweepAngle;
    private int durationMillis = 5000; // 5s
    private float progress = 0;
    private long startTime = 0;
    private int threshold = 200;
    private ShutterListener listener;

    private AtomicBoolean recording = new AtomicBoolean();
    private Timer timer;
    private float centerXY;
    private float cornerRadius;

    // 1: 拍照, 2: 录像
    private int mode = 1;

    public RecordButton(Context context) {
        super(context);
        initialize();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        normalColor = Color.parseColor("#D2D2DA");
        innerColor = Color.parseColor("#FFFFFF");
        progressColor = Color.parseColor("#5856D6");
        recordColor = Color.parseColor("#FF2D55");
        strokeWidth = AppUtils.dipToPx(5.0f);
        cornerRadius = AppUtils.dipToPx(5.0f);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        arcRect = new RectF();

        maxRadius = AppUtils.dipToPx(37.5f);
        currentRadius = maxRadius;
        middleRadius = AppUtils.dipToPx(27.5f);
        smallRadius = AppUtils.dipToPx(22.5f);
        squareHalfSize = AppUtils.dipToPx(14.5f);

        setOnClickListener(new RecordButtonClickListener(this));

    }

    final void onViewClick(View v) {
        onShutterTap();
    }

    public void onShutterTap() {
        // A disabled button ignores taps in both modes.
        if (!isEnabled()) return;
        if (mode == 1) {
            if (listener != null) {
                listener.onTakePhoto();
            }
        } else if (mode == 2) {
            // compareAndSet clears the flag only if it was set, so this tap and the timer's own
            // stop can't both end the same recording.
            if (recording.compareAndSet(true, false)) {
                // 录像已经开始
                // 如果此时已经录像不足1秒，就不视作有效录像，并丢弃该视频
                if (System.currentTimeMillis() - startTime < 1000) {
                    ToastUtils.showShort("拍摄时间不能少于1秒");
                    discardRecording();
                } else {
                    finishRecording();
                }
            } else {
                // 录像尚未开始
                if (listener != null) {
                    listener.onStartRecord();
                }
            }
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 开始录像
     */
    public void startRecording() {
        // reset cancels any earlier timer before the new one is created.
        reset();
        recording.set(true);
        timer = new Timer();
        startTime = System.currentTimeMillis();
        // Ticks every 33 ms starting now, about 30 redraws a second. postInvalidate is used
        // because this runs on the Timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Example: with the default 5000 ms, a tick 2500 ms in gives progress 0.5 and a
                // 180-degree sweep.
                progress = (float) (System.currentTimeMillis() - startTime) / (float) durationMillis;
                sweepAngle = progress * 360;
                postInvalidate();
                // progress一般情况下不会大于1的
                if (progress >= 1 && recording.compareAndSet(true, false)) {
                    // 停止计时器
                    // This runs on the Timer thread, so onRecordFinished is called off the UI
                    // thread in this path.
                    finishRecording();
                }
            }
        }, 0, 33);
    }

    /**
     * 设置录像的最大时长，单位为秒
     */
    public void setDuration(int seconds) {
        // Example: 10 gives 10000 ms. With 0, progress becomes infinite on a tick after the first,
        // and recording ends at once.
        this.durationMillis = seconds * 1000;
    }


    /**
     * 丢弃该录像
     */
    public void discardRecording() {
        reset();
        if (listener != null) {
            listener.onRecordTooShort();
        }
    }

    private void finishRecording() {
        reset();
        if (listener != null) {
            listener.onRecordFinished();
        }
    }

    /**
     * Returns the arc and outer radius to idle and stops the timer. The recording flag is left
     * alone; callers clear it themselves.
     */
    private void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        progress = 0;
        sweepAngle = 0;
        currentRadius = maxRadius;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //外层圆形
        circlePaint.setColor(normalColor);
        canvas.drawCircle(centerXY, centerXY, currentRadius, circlePaint);

        //内层圆形
        circlePaint.setColor(innerColor);
        canvas.drawCircle(centerXY, centerXY, middleRadius, circlePaint);

        //中间层
        circlePaint.setColor(recordColor);
        // The red centre is a rounded square while recording and a circle otherwise.
        if (recording.get()) {
            //中间画个圆角矩形
            canvas.drawRoundRect(centerXY - squareHalfSize, centerXY - squareHalfSize,
                    centerXY + squareHalfSize, centerXY + squareHalfSize,
                    cornerRadius, cornerRadius, circlePaint);
        } else {
            canvas.drawCircle(centerXY, centerXY, smallRadius, circlePaint);
        }
        // sweepAngle is 0 when idle, so the arc draws nothing.
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Geometry is fixed from the first measured width, and both centre coordinates use it, so
        // the drawing assumes a square view that keeps its size.
        if (measuredSize == -1) {
            measuredSize = getMeasuredWidth();
            centerXY = measuredSize / 2.0f;
            // 进度圆弧的范围，向内缩进半个描边宽度
            float reallyStrokeWidth = strokeWidth / 2.0f;
            float reallyMeasuredSize = measuredSize / 2.0f;
            // The arc rectangle is the outer circle shrunk by half the stroke width, so the
            // stroke's outer edge lies on that circle.
            arcRect.left = reallyMeasuredSize - currentRadius + reallyStrokeWidth;
            arcRect.top = reallyMeasuredSize - currentRadius + reallyStrokeWidth;
            arcRect.right = reallyMeasuredSize + currentRadius - reallyStrokeWidth;
            arcRect.bottom = reallyMeasuredSize + currentRadius - reallyStrokeWidth;
        }
    }

    public void setOnShutterListener(ShutterListener listener) {
        this.listener = listener;
    }
}
