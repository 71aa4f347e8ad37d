/*
 * Placeholder for an empty list: inflates layout_empty_view into this RelativeLayout, always shows
 * the no-connection image, and lets callers set the tip text.
 */
package club.brivoza.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.brivoza.app.R;

public class DatalistEmptyView extends RelativeLayout {

    private TextView tipsText;
    private ImageView iconView;

    public DatalistEmptyView(Context context) {
        this(context, null);
    }

    public DatalistEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatalistEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this);
        tipsText = (TextView) findViewById(R.id.empty_tips);
        iconView = (ImageView) findViewById(R.id.empty_icon);
        iconView.setImageResource(R.drawable.img_noconnection);
    }

    /**
     * Replaces the tip text; no setter changes the icon.
     */
    public void setTipsText(String tips){
        tipsText.setText(tips);
    }

}
