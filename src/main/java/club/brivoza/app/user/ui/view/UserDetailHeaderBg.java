/*
 * Draws a vertical gradient that fades from transparent white to gray and back behind the image
 * the view shows, then lets AppCompatImageView paint the image on top.
 */
package club.brivoza.app.user.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class UserDetailHeaderBg extends AppCompatImageView{

    public UserDetailHeaderBg(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UserDetailHeaderBg(Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width=getWidth();
        int height=getHeight();
        // The shader is set on a separate paint, so the drawable's own paint is left untouched.
        Paint paint = new Paint();
        // With null positions the three colors are spaced evenly, so gray peaks at height/2 (for
        // example y=100 in a 200-pixel view), and CLAMP holds the end colors beyond the edges.
        Shader shader= new LinearGradient(0.0F,0.0f,0.0f,height,new int[]{0x00FFFFFF,Color.GRAY, 0x00FFFFFF},null, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawRect(0, 0, width, height,paint);
        // Called after the gradient, so the image is drawn over it; calling it first would let the
        // gradient cover the image.
        super.onDraw(canvas);
    }
}
