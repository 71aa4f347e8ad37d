/*
 * A chat button built from a background view, an icon, a main text and a subtext, switched between
 * an active and an inactive look. Every constructor inflates the layout and binds the four views
 * through initView, after which callers apply setActiveStyle or setInactiveStyle. Neither style
 * method changes the main text, only its color.
 */
package club.brivoza.app.user.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.R;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class UserDetailChatButton extends LinearLayout {

    View backgroundView;
    ImageView iconView;
    TextView textView;
    TextView subTextView;

    public UserDetailChatButton(Context context) {
        super(context);
        initView(context);
    }

    public UserDetailChatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserDetailChatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root adds the children to the button so the lookups below find
        // them; the fields stay null until this has run.
        LayoutInflater.from(context).inflate(R.layout.layout_user_detail_chat_button, this);

        backgroundView = findViewById(R.id.btn_chat_bg);
        iconView = findViewById(R.id.ic_chat);
        textView = findViewById(R.id.tv_chat_text);
        subTextView = findViewById(R.id.tv_chat_sub);
    }

    /**
     * The active look always hides the subtext, even when an earlier inactive call showed one.
     */
    public void setActiveStyle() {
        backgroundView.setBackgroundResource(R.drawable.img_chat_green_bg);
        iconView.setImageResource(R.drawable.btn_chat_white);
        textView.setTextColor(Color.parseColor("#FFFFFFFF"));
        subTextView.setVisibility(GONE);
        VdsAgent.onSetViewVisibility((View) subTextView, GONE);
    }

    /**
     * Shows text as a subtext only when it is non-empty: null or "" hides the line, while "abc"
     * sets it and makes it visible.
     */
    public void setInactiveStyle(String text) {
        backgroundView.setBackgroundResource(R.drawable.img_chat_gray_bg);
        iconView.setImageResource(R.drawable.btn_chat_gray);
        textView.setTextColor(Color.parseColor("#FF474766"));
        if (TextUtils.isEmpty(text)) {
            subTextView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility((View) subTextView, GONE);
        } else {
            subTextView.setText(text);
            subTextView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility((View) subTextView, VISIBLE);
        }
    }
}
