/*
 * Builds a tag chip in code as a horizontal row of a left dot, a text label and a right dot, with
 * the side of the shown dot chosen by direction. setDirection swaps the visible dot and the label
 * background, and toggleDirection flips between the two directions. The constructor applies the
 * default Left.
 */
package club.brivoza.app.moment.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.R;

public class TagViewItem extends LinearLayout {

    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView labelView;
    /**
     * When true, the dot on the active side is INVISIBLE rather than VISIBLE, so it keeps its
     * space in the row; the dot on the other side is always GONE.
     */
    private boolean arrowHidden = false;
    protected Direction direction = Direction.Left;

    public TagViewItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Both dots share this one params object, which centers them vertically against the label.
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.gravity = Gravity.CENTER_VERTICAL;
        leftArrow = new ImageView(getContext());
        leftArrow.setImageResource(R.mipmap.bg_details_point);
        leftArrow.setLayoutParams(centerParams);
        rightArrow = new ImageView(getContext());
        rightArrow.setImageResource(R.mipmap.bg_details_point);
        rightArrow.setLayoutParams(centerParams);
        labelView = new TextView(getContext());
        // Text is 13sp (the default unit of setTextSize), kept to one line and cut with an
        // ellipsis past 11 ems.
        labelView.setTextSize(13);
        labelView.setSingleLine(true);
        labelView.setMaxLines(1);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setMaxEms(11);
        labelView.setTextColor(Color.WHITE);
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        addView(leftArrow);
        addView(labelView);
        addView(rightArrow);
        setDirection(this.direction);
    }


    public void setDirection(Direction direction) {
        this.direction = direction;
        if (direction == Direction.Left) {
            if (arrowHidden) {
                leftArrow.setVisibility(View.INVISIBLE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
            }
            rightArrow.setVisibility(View.GONE);
            labelView.setBackgroundResource(R.drawable.icon_biaoqian);
        } else {
            leftArrow.setVisibility(View.GONE);
            if (arrowHidden) {
                rightArrow.setVisibility(View.INVISIBLE);
            } else {
                rightArrow.setVisibility(View.VISIBLE);
            }
            labelView.setBackgroundResource(R.drawable.icon_biaoqian_i);
        }
    }

    public void toggleDirection() {
        if (direction == Direction.Left) {
            setDirection(Direction.Right);
        } else {
            setDirection(Direction.Left);
        }
    }

    public void setLabelText(String labelText) {
        labelView.setText(labelText);
    }
}
