// Stand-in for EasyPopup (com.zyyoona7.popup, JitPack only, served by no registry): a PopupWindow built from a
// layout, shown at a point or beside an anchor view.
package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {

    private final PopupWindow popupWindow = new PopupWindow();
    private View contentView;
    private boolean focusAndOutsideEnable = true;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContentView(Context context, int layoutId) {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        return this;
    }

    /** When true the popup takes focus and a touch outside it dismisses it. */
    public EasyPopup setFocusAndOutsideEnable(boolean focusAndOutsideEnable) {
        this.focusAndOutsideEnable = focusAndOutsideEnable;
        return this;
    }

    /** Builds the window from what was set; the content is measured so that getWidth/getHeight answer. */
    public EasyPopup apply() {
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(focusAndOutsideEnable);
        popupWindow.setOutsideTouchable(focusAndOutsideEnable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) contentView.findViewById(id);
    }

    /** The measured width of the content. */
    public int getWidth() {
        return contentView.getMeasuredWidth();
    }

    /** The measured height of the content. */
    public int getHeight() {
        return contentView.getMeasuredHeight();
    }

    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
        return this;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Shows the popup beside anchor. yGravity: VerticalGravity (CENTER, ABOVE, BELOW, ALIGN_TOP, ALIGN_BOTTOM);
     * xGravity: HorizontalGravity (CENTER, LEFT, RIGHT, ALIGN_LEFT, ALIGN_RIGHT); x and y are added after.
     */
    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int width = getWidth();
        int height = getHeight();
        int left;
        switch (xGravity) {
            case HorizontalGravity.LEFT:
                left = location[0] - width;
                break;
            case HorizontalGravity.RIGHT:
                left = location[0] + anchor.getWidth();
                break;
            case HorizontalGravity.ALIGN_LEFT:
                left = location[0];
                break;
            case HorizontalGravity.ALIGN_RIGHT:
                left = location[0] + anchor.getWidth() - width;
                break;
            default:
                left = location[0] + (anchor.getWidth() - width) / 2;
                break;
        }
        int top;
        switch (yGravity) {
            case VerticalGravity.ABOVE:
                top = location[1] - height;
                break;
            case VerticalGravity.BELOW:
                top = location[1] + anchor.getHeight();
                break;
            case VerticalGravity.ALIGN_TOP:
                top = location[1];
                break;
            case VerticalGravity.ALIGN_BOTTOM:
                top = location[1] + anchor.getHeight() - height;
                break;
            default:
                top = location[1] + (anchor.getHeight() - height) / 2;
                break;
        }
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left + x, top + y);
    }

    public static final class VerticalGravity {
        public static final int CENTER = 0;
        public static final int ABOVE = 1;
        public static final int BELOW = 2;
        public static final int ALIGN_TOP = 3;
        public static final int ALIGN_BOTTOM = 4;

        private VerticalGravity() {
        }
    }

    public static final class HorizontalGravity {
        public static final int CENTER = 0;
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
        public static final int ALIGN_LEFT = 3;
        public static final int ALIGN_RIGHT = 4;

        private HorizontalGravity() {
        }
    }
}
