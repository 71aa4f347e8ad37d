/*
 * Self-verification tag that inflates layout_self_tag_round into itself and, when clickable, opens
 * a confirm dialog showing tagText with two buttons. Every constructor runs initView, so
 * clickability has to come from XML attributes or the style; calling setClickable later does not
 * add the listener.
 */
package club.brivoza.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import club.brivoza.app.R;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.utils.ConfirmDialog;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ch.webview.WebHelper;

/**
 * @explain 自我认证标签布局
 */
public class SelfTagLayout extends LinearLayout {
    /**
     * Default dialog message; setTagText replaces it.
     */
    String tagText = "此照片与他的面容对比一致";

    public SelfTagLayout(Context context) {
        super(context);
        initView(context);
    }

    public SelfTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelfTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_self_tag_round, this);
        // The listener is attached only if the view is clickable once the superclass constructor
        // has applied its attributes.
        if (this.isClickable()) {
            this.setOnClickListener(new SelfTagClickListener(this, context));
        }
    }

    final void showCompareDialog(Context context, View view) {
        ConfirmDialog dialog = ConfirmDialog.create(context)
                .setMessage(tagText)
                .setConfirmButton("好的", (view1, text, dlg) -> {
                    return true;
                }).addButton("如何对比？", (view1, text, dlg) -> {
                    // Opens a web page whose address is built from LocationConfig.WEB_BASE_URL,
                    // using this view's context.
                    WebHelper.open(getContext(), LocationConfig.WEB_BASE_URL + "share/native-app/faceid");
                    return true;
                });
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    public void setTagText(String text) {
        // Read each time showCompareDialog runs, so it affects dialogs shown after the call.
        tagText = text;
    }
}
