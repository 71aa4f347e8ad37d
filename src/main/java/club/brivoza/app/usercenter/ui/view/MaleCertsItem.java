/*
 * Shows one certification option as a row and lets the user apply for it. bind fills the title
 * background, name, two text lines and a status button from an info item. A tap on the button
 * marks it as in progress and submits the item's type through the user-center controller. When the
 * request fails, the button gets its earlier look and text back and the error message is shown; on
 * success a short toast confirms the application.
 */
package club.brivoza.app.usercenter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.usercenter.UserCenterProvider;
import club.brivoza.app.usercenter.model.entity.SMaleCertificationInfoItemVO;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class MaleCertsItem extends LinearLayout {
    RelativeLayout titleLayout;
    TextView nameView;
    TextView consumeAndRightView;
    TextView descView;
    Button certButton;

    public MaleCertsItem(Context context) {
        this(context, null);
    }

    public MaleCertsItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaleCertsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout into this view itself, so the lookups below find its children; run
     * before inflate, they would return null.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.view_male_certs_item, this);
        titleLayout = findViewById(R.id.bg_title);
        nameView = findViewById(R.id.tv_name);
        consumeAndRightView = findViewById(R.id.tv_consumeAndRight);
        descView = findViewById(R.id.tv_desc);
        certButton = findViewById(R.id.btn_cert);
    }

    public void bind(SMaleCertificationInfoItemVO item) {
        //绑定认证项标题背景
        switch (item.type) {
            case "rich":
                titleLayout.setBackgroundResource(R.drawable.shape_certs_bg_2);
                break;
            case "malegod":
                titleLayout.setBackgroundResource(R.drawable.shape_certs_bg_3);
                break;
            case "scholar":
                titleLayout.setBackgroundResource(R.drawable.shape_certs_bg_4);
                break;
            case "uncle":
                titleLayout.setBackgroundResource(R.drawable.shape_certs_bg_5);
                break;
        }

        //绑定认证项名字
        nameView.setText(item.name);
        //绑定认证项描述
        consumeAndRightView.setText(item.consumeAndRight);
        descView.setText(item.desc);

        //绑定认证按钮状态
        certButton.setText(item.status.statusDesc);
        // Status 0 leaves the button clickable; any other status disables it and marks it
        // selected.
        switch (item.status.status) {
            case 0:
                certButton.setEnabled(true);
                certButton.setSelected(false);
                break;
            default:
                certButton.setEnabled(false);
                certButton.setSelected(true);
                break;
        }

        // Each bind replaces the listener. It captures this item, so a failure restores this
        // item's status text.
        certButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The in-progress look is shown at once, before the request returns; the button
                // stays enabled while it runs.
                certButton.setSelected(true);
                certButton.setText("认证中");
                UserCenterProvider.obtainController().submitCerts(item.type, new ApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // On success the button keeps the selected "认证中" state.
                        super.onSuccess(data);
                        ToastUtils.showShort("申请认证成功");
                    }

                    @Override
                    public void onFailed(APIStatus error) {
                        super.onFailed(error);
                        // Undoes the optimistic change so the user can try again.
                        certButton.setSelected(false);
                        certButton.setText(item.status.statusDesc);
                        ToastUtils.showShort(error.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });

            }
        });
    }

}
