/*
 * Compound view that inflates an icon-and-label layout into itself. It then shows either one of
 * three interest states or a bare number. The shorter constructors chain to the three-argument
 * one, so init runs once whichever constructor is used.
 */
package club.brivoza.app.user.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.R;

public class LikeView extends LinearLayout {

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the children directly, which lets the setters
        // find them with findViewById.
        inflate(context, R.layout.view_like_layout, this);
    }

    public void setData(String likeStatus) {
        ImageView like_icon = (ImageView) findViewById(R.id.like_icon);
        TextView like_text = (TextView) findViewById(R.id.like_text);

        // Matching ignores case, and null or any unrecognised status falls through to the neutral
        // state because the call is made on the literal.
        if ("SINGLE".equalsIgnoreCase(likeStatus)) {
            like_icon.setImageResource(R.mipmap.ic_like_a);
            like_text.setText("已感兴趣");
        } else if ("EACH_OTHER".equalsIgnoreCase(likeStatus)) {
            like_icon.setImageResource(R.mipmap.ic_likeeach);
            like_text.setText("互感兴趣");
        } else {
            like_icon.setImageResource(R.mipmap.ic_like);
            like_text.setText("感兴趣");
        }
    }

    /**
     * Always shows the active icon whatever the value, with the number as the label, e.g. 12 shows
     * "12". Each setter overwrites the other's output.
     */
    public void setMyLike(int myLike) {
        ImageView like_icon = (ImageView) findViewById(R.id.like_icon);
        TextView like_text = (TextView) findViewById(R.id.like_text);
        like_icon.setImageResource(R.mipmap.ic_like_a);
        like_text.setText("" + myLike);
    }
}
