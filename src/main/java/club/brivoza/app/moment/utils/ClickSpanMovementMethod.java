/*
 * A shared link movement method that fires a ClickableSpan only when the finger lifts within 500
 * ms of pressing on it, so a longer press on a span is not treated as a click. Touches that hit no
 * span clear the selection and go on to the default LinkMovementMethod handling.
 */
package club.brivoza.app.moment.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickSpanMovementMethod extends LinkMovementMethod {
    private long lastClickTime;

    private static ClickSpanMovementMethod instance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts the touch point from view coordinates to layout coordinates by taking off
            // the padding and adding the scroll, so getLineForVertical and getOffsetForHorizontal
            // find the character under the finger.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Press down at time t and lift at t+300 fires the first span and consumes the
                    // event; lifting at t+800 skips the click and returns false. A release with no
                    // recorded press measures against 0, so the gap is far over 500 and nothing
                    // fires.
                    long dt = System.currentTimeMillis() - lastClickTime;
                    if (dt < 500) {
                        link[0].onClick(widget);
                        return true;
                    }
                } else {
                    // Highlights the whole span on press and records the press time that the
                    // release check measures against.
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                return false;
            }
            Selection.removeSelection(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Returns one lazily created instance that every caller shares.
     */
    public static ClickSpanMovementMethod obtain() {
        if (null == instance) {
            instance = new ClickSpanMovementMethod();
        }
        return instance;
    }
}
