/*
 * A collapsible row that inflates its own layout, fills a two-part title and a description, and
 * shows or hides an open section when the title is tapped. The open state is not stored in a
 * field; it is the open section's visibility, kept in step with the arrow icon.
 */
package club.brivoza.app.user.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.R;

import com.ch.chui.widget.FlowLayout;

public class CertUploadItem extends LinearLayout {

    public CertUploadItem(Context context) {
        super(context);
        initView(context);
    }

    public CertUploadItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CertUploadItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors call this, so the child lookups in the other methods depend on this
     * inflation having run.
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_cert_item, this);
        findViewById(R.id.cert_item_title).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap reads the section's current visibility, so an earlier call to expand
                // makes the next tap collapse.
                if (findViewById(R.id.cert_item_open).getVisibility()
                        == VISIBLE) {
                    findViewById(R.id.cert_item_open).setVisibility(GONE);
                    ImageView openIcon = findViewById(R.id.cert_item_open_icon);
                    openIcon.setImageResource(R.mipmap.ic_foldarrow);
                } else {
                    expand();
                }

            }
        });
    }

    /**
     * Callers can use this to open the section without a tap; it sets the matching arrow icon.
     */
    public final void expand() {
        findViewById(R.id.cert_item_open).setVisibility(VISIBLE);
        ImageView openIcon = findViewById(R.id.cert_item_open_icon);
        openIcon.setImageResource(R.mipmap.ic_foldarrow_bottom);
    }

    public final void setTitle(String left, String right) {
        TextView leftTv = findViewById(R.id.cert_item_title_way);
        leftTv.setText(left);
        TextView rightTv = findViewById(R.id.cert_item_title_name);
        rightTv.setText(right);
    }

    public final void setDescription(String text) {
        TextView tv = findViewById(R.id.cert_item_desc);
        tv.setText(text);
    }

    /**
     * The view is looked up again on each call.
     */
    public final FlowLayout getFlowLayout() {
        FlowLayout flowLayout = findViewById(R.id.cert_item_flow);
        return flowLayout;
    }

}
