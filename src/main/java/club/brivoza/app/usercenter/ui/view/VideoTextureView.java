package club.brivoza.app.usercenter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 对视频做矫正旋转90度的view
 */
public class VideoTextureView extends TextureView {

    private int videoWidth;
    private int videoHeight;

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void setRotation(float rotation) {
        // A layout is requested only on a real change, because onMeasure swaps the specs at 90°
        // and 270°.
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float viewRotation = getRotation();

        int width = widthMeasureSpec;
        int height = heightMeasureSpec;

        // If the view is rotated 90 or 270 degrees swap width and height.
        if ((viewRotation == 90f) || (viewRotation == 270f)) {
            width = heightMeasureSpec;
            height = widthMeasureSpec;
        }

        // While the video size is unknown (0), this falls back to the spec size.
        int viewWidth = getDefaultSize(videoWidth, width);
        int viewHeight = getDefaultSize(videoHeight, height);

        if (videoWidth > 0 && videoHeight > 0) {

            int widthSpecMode = MeasureSpec.getMode(width);
            int widthSpecSize = MeasureSpec.getSize(width);
            int heightSpecMode = MeasureSpec.getMode(height);
            int heightSpecSize = MeasureSpec.getSize(height);

            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // the size is fixed
                viewWidth = widthSpecSize;
                viewHeight = heightSpecSize;

                // adjust size based on aspect ratio
                if (videoWidth * viewHeight < viewWidth * videoHeight) {
                    viewWidth = viewHeight * videoWidth / videoHeight;
                } else if (videoWidth * viewHeight > viewWidth * videoHeight) {
                    viewHeight = viewWidth * videoHeight / videoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                viewWidth = widthSpecSize;
                // Integer division rounds down. For example, a width of 1000 for a 16x9 video
                // gives 562.
                viewHeight = viewWidth * videoHeight / videoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && viewHeight > heightSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    viewHeight = heightSpecSize;
                    viewWidth = viewHeight * videoWidth / videoHeight;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                viewHeight = heightSpecSize;
                viewWidth = viewHeight * videoWidth / videoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && viewWidth > widthSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    viewWidth = widthSpecSize;
                    viewHeight = viewWidth * videoHeight / videoWidth;
                }
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                viewWidth = videoWidth;
                viewHeight = videoHeight;
                // The height limit is applied first. The width limit below can shrink both sizes
                // again.
                if (heightSpecMode == MeasureSpec.AT_MOST && viewHeight > heightSpecSize) {
                    // too tall, decrease both width and height
                    viewHeight = heightSpecSize;
                    viewWidth = viewHeight * videoWidth / videoHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && viewWidth > widthSpecSize) {
                    // too wide, decrease both width and height
                    viewWidth = widthSpecSize;
                    viewHeight = viewWidth * videoHeight / videoWidth;
                }
            }
        }

        // The sizes may come from swapped specs, so after a 90° rotation the view spans the
        // parent's other axis.
        setMeasuredDimension(viewWidth, viewHeight);

    }
}
