package club.brivoza.app.moment.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.R;

/**
 * A moment's description: the text (id expandable_text, so a tap on it reaches the row's child
 * click) shown up to a number of lines.
 */
public class ExpandableTextView extends LinearLayout {
    private final TextView textView;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setId(R.id.expandable_text);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setCollapsedLines(int lines) {
        textView.setMaxLines(lines);
    }
}
