/*
 * Draws an alpha mask taken from a drawable and fills it with a blue, purple and red linear
 * gradient that slides back and forth. The constructor builds the mask and the starting offset.
 * onMeasure sizes the view to the mask plus padding unless a size is exact. onDraw rebuilds the
 * gradient from the current offset and paints the mask twice. It then moves the offset 5 px and
 * invalidates, which asks for the next frame.
 */
package club.brivoza.app.moment.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import club.brivoza.app.R;

public class LoadGradientView extends View
{
    /**
     * Alpha-only copy of the drawable; the decoded source is recycled right after, so only this
     * copy is kept.
     */
    private Bitmap maskBitmap;
    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Gradient start x before doubling, swept between about minus and plus two mask widths.
     */
    private float offset;
    LinearGradient gradient;

    private String fillColor = "#5856D6";
    private String strokeColor = "#5856D6";

    /**
     * True while the offset is decreasing; starts true.
     */
    private boolean reverse;


    int colorBlue;
    int colorPurple;
    int colorRed;

    public LoadGradientView(Context context)
    {
        this(context, null);
    }

    public LoadGradientView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LoadGradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        fillPaint = new Paint();

        strokePaint = new Paint();

        Bitmap bt = BitmapFactory.decodeResource(context.getResources(), R.mipmap.shape);

        maskBitmap = bt.extractAlpha();

        bt.recycle();

        reverse = true;

        // Starting at one mask width, the first frames move the gradient left.
        offset = maskBitmap.getWidth();

        colorRed = Color.parseColor("#FF2B55");
        colorBlue = Color.parseColor("#007BFF");
        colorPurple = Color.parseColor("#754FC1");

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthVal = MeasureSpec.getSize(widthMeasureSpec);
        int heightVal = MeasureSpec.getSize(heightMeasureSpec);

        // For AT_MOST or UNSPECIFIED the size becomes mask plus padding, e.g. a 120 px mask with 8
        // px padding each side gives 136, without applying the parent's limit.
        if (widthMeasureMode != MeasureSpec.EXACTLY)
        {
            float maskWidth = maskBitmap.getWidth();
            widthVal = (int) (getPaddingLeft() + maskWidth + getPaddingRight());
        }

        if (heightMeasureMode != MeasureSpec.EXACTLY)
        {
            float maskHeight = maskBitmap.getHeight();

            heightVal = (int) (getPaddingTop() + maskHeight + getPaddingBottom());
        }

        setMeasuredDimension(widthVal, heightVal);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float x0, y0, x1, y1;

        float offsetHeightFromCenter = maskBitmap.getHeight() / 2.0f;

        x0 = offset;

        y0 = offsetHeightFromCenter;

        x1 = offset + maskBitmap.getWidth();

        y1 = offsetHeightFromCenter + maskBitmap.getHeight();

        // Doubling the coordinates stretches the gradient diagonally; MIRROR repeats it reflected
        // past its ends.
        gradient = new LinearGradient(x0 * 2, y0 * 2, x1 * 2, y1 * 2, new int[]{colorBlue, colorPurple, colorRed}, null, Shader.TileMode.MIRROR);

        fillPaint.setColor(Color.parseColor(fillColor));

        strokePaint.setColor(Color.parseColor(strokeColor));

        fillPaint.setShader(gradient);

        canvas.drawColor(Color.TRANSPARENT);

        // The first pass paints the mask in the solid stroke color at the top-left, ignoring
        // padding; the second pass paints it again through the gradient shader.
        canvas.drawBitmap(maskBitmap, 0, 0, strokePaint);

        canvas.save();
        canvas.drawBitmap(maskBitmap, 0, 0, fillPaint);
        canvas.restore();

        // 渐变偏移在 [-2w, 2w] 之间来回移动
        if (offset <= -maskBitmap.getWidth() * 2)
        {
            // With a 100 px mask the offset runs 100, 95, and so on down to -200, turns, climbs to
            // 200 and turns again.
            reverse = false;
        }
        else if (offset >= maskBitmap.getWidth() * 2)
        {
            reverse = true;
        }
        if (reverse)
        {
            offset -= 5;
        }
        else
        {
            offset += 5;
        }

        // Invalidating from onDraw keeps the animation drawing frame after frame while the view is
        // shown.
        invalidate();

    }
}
