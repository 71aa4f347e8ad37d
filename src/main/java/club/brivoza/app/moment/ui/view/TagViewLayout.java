/*
 * Places tag chips over a picture at positions given as fractions of the picture size, using top
 * and left margins inside this RelativeLayout. MomentListPicItem calls addLabel once for each
 * label it shows.
 */
package club.brivoza.app.moment.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import club.brivoza.app.moment.model.entity.MomentPicLabel;

import java.util.ArrayList;

public class TagViewLayout extends RelativeLayout {

    private ArrayList<TagViewItem> items = new ArrayList<>();

    public TagViewLayout(Context context) {
        super(context);
    }

    public TagViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The chip is measured with UNSPECIFIED specs to get its natural size before it is added, so
     * its offset can be computed. Direction 0 puts the anchor at the chip's left edge, any other
     * value at its right edge, and the chip is centered vertically on y. With a 1000 by 800
     * parent, x 0.25, y 0.2 and a 200 by 40 chip, direction 1 gives left 250 - 200 = 50 and top
     * 160 - 20 = 140.
     */
    public void addLabel(int parentWidth, int parentHeight, MomentPicLabel label) {
        TagViewItem item = new TagViewItem(getContext());
        if (label.direction == 1) {
            item.setDirection(Direction.Right);
        } else {
            item.setDirection(Direction.Left);
        }
        item.setLabelText(label.label);
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = item.getMeasuredHeight();
        int width = item.getMeasuredWidth();
        int left;
        int top;
        if (label.direction == 0) {
            left = (int) (parentWidth * label.x.floatValue());
            top = (int) (parentHeight * label.y.floatValue()) - height / 2;
        } else {
            left = (int) (parentWidth * label.x.floatValue()) - width;
            top = (int) (parentHeight * label.y.floatValue()) - height / 2;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, top, 0, 0);
        item.setLayoutParams(lp);
        // items keeps every chip added to this layout.
        items.add(item);
        addView(item);
    }

}
