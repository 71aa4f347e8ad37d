/*
 * Draws an ImageView clipped to a rectangle with rounded top corners and square bottom corners.
 * The radius comes from the first RoundImageView styleable attribute and defaults to 10 px.
 * onSizeChanged stores the view bounds, and onDraw builds a rounded path from them and clips to it
 * before the image is drawn.
 */
package club.brivoza.app.recommend.ui.view.swipe;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import club.brivoza.app.R;

public class RoundImageView extends ImageView {
    private PaintFlagsDrawFilter drawFilter;
    private Path clipPath;
    /**
     * Holds four x/y radius pairs ordered top-left, top-right, bottom-right, bottom-left, as
     * Path.addRoundRect expects. The first two pairs get the radius and the last two stay 0.
     */
    private float corners[] = new float[8];
    private RectF bounds;

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        float cornerRaius = ta.getDimension(0,10);
        corners[0] = cornerRaius;
        corners[1] = cornerRaius;
        corners[2] = cornerRaius;
        corners[3] = cornerRaius;
        corners[4] = 0;
        corners[5] = 0;
        corners[6] = 0;
        corners[7] = 0;
        ta.recycle();

        clipPath = new Path();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // bounds is set only in onSizeChanged, which runs during layout before the first draw.
        clipPath.addRoundRect(bounds,corners, Path.Direction.CW);
        canvas.setDrawFilter(drawFilter);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF(0,0,w,h);
    }
}
