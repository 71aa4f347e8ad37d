/*
 * A dismissible tip banner with an image and left and right buttons. initView inflates the layout,
 * swaps in an image given by the view's XML attribute, and makes the right button hide the whole
 * banner by default. A view holds one click listener, so setRightOnClickListener replaces that
 * default hide, and such a listener must hide the banner itself if that is wanted.
 */
package club.brivoza.app.user.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import club.brivoza.app.R;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class UserDetailFloatTipsView extends ConstraintLayout {

    private ImageView tipsImageView;

    public UserDetailFloatTipsView(Context context) {
        super(context);
        initView(context, null);
    }

    public UserDetailFloatTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public UserDetailFloatTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_user_detail_float_tips, this, true);

        tipsImageView = findViewById(R.id.iv_tips_image);

        // With the one-argument constructor attrs is null, so unless the theme supplies the
        // attribute getDrawable returns null and the layout's image stays. Index 0 is the first
        // attribute of the UserDetailFloatTipsView styleable.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UserDetailFloatTipsView);
        Drawable tipsImage = typedArray.getDrawable(0);
        // Recycled right after reading; the drawable already fetched stays usable.
        typedArray.recycle();
        if (tipsImage != null) {
            tipsImageView.setImageDrawable(tipsImage);
        }

        findViewById(R.id.btn_tips_right).setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // GONE rather than INVISIBLE, so the banner no longer takes layout space.
                UserDetailFloatTipsView.this.setVisibility(GONE);
                VdsAgent.onSetViewVisibility((View) UserDetailFloatTipsView.this, GONE);
            }
        });
    }

    /**
     * Both setters look the button up by id on each call rather than caching it.
     */
    public void setLeftOnClickListener(OnClickListener onClickListener) {
        findViewById(R.id.btn_tips_left).setOnClickListener(onClickListener);
    }

    public void setRightOnClickListener(OnClickListener onclickListener) {
        findViewById(R.id.btn_tips_right).setOnClickListener(onclickListener);
    }
}
