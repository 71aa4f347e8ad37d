/*
 * Draws a level meter from the alpha shape of one icon. The whole shape is drawn in the background
 * color, then only its bottom progress pixels are drawn in the play color. setProgress can be
 * called from any thread because it repaints through postInvalidate.
 */
package club.brivoza.app.utils.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import club.brivoza.app.R;

public class SoundSizeView extends View {

	private int progress;
	private Bitmap maskBitmap;
	private Paint playPaint;
	private Paint bgPaint;

	private String playColor;
	private String bgColor;

	public SoundSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		playColor = "#5856D6";
		bgColor = "#CC474766";
		playPaint = new Paint();
		bgPaint = new Paint();

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_talking_error);
		// Only the alpha shape is kept, so each Paint color tints it. The decoded bitmap is
		// recycled because only the mask is ever drawn.
		maskBitmap = bitmap.extractAlpha();
		bitmap.recycle();
	}

	public SoundSizeView(Context context) {
		this(context, null);
	}

	public SoundSizeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int w;
		int h;
		// Without an exact size the view wraps the mask plus padding.
		if (widthMode == MeasureSpec.EXACTLY){
			w = widthSize;
		} else {
			w = maskBitmap.getWidth() + getPaddingLeft() + getPaddingRight();
		}
		if (heightMode == MeasureSpec.EXACTLY){
			h = heightSize;
		} else {
			h = maskBitmap.getHeight() + getPaddingTop() + getPaddingBottom();
		}
		setMeasuredDimension(w,h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Colors are parsed on every draw, so a color string set through setBgColor fails here,
		// not in the setter.
		playPaint.setColor(Color.parseColor(playColor));
		bgPaint.setColor(Color.parseColor(bgColor));
		canvas.drawColor(Color.TRANSPARENT);
		// 先绘制底色
		canvas.drawBitmap(maskBitmap, 0, 0, bgPaint);
		// progress counts pixels from the bottom. With a mask 100 px tall and progress 30, the
		// clip spans y 70 to 100 and only the bottom 30 px are drawn in the play color.
		canvas.save();
		// 根据当前进度设置裁剪区域
		int dy = maskBitmap.getHeight() - progress;
		canvas.clipRect(0, dy, maskBitmap.getWidth(), maskBitmap.getHeight());
		// 绘制蓝色，此时只会绘制被裁剪区域
		canvas.drawBitmap(maskBitmap, 0, 0, playPaint);
		// 该函数将恢复到裁剪之前的状态
		canvas.restore();
	}

	/**
	 * No clamping is applied: values at or above the mask height fill the whole shape, and 0 or
	 * less fills none of it.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	/**
	 * Does not repaint; the new color shows on the next draw.
	 */
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

}
