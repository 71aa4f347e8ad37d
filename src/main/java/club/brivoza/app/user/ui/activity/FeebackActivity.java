/*
 * Feedback form whose btn_next button reads the content and contact fields and rejects blank
 * content with a toast. Otherwise it submits both fields through the shared user controller,
 * closing with a thank-you toast on success and toasting the server message on failure.
 */
package club.brivoza.app.user.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.user.UserModule;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class FeebackActivity extends AppBaseActivity {
    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_feeback;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String content = ((TextView) mRootView.findViewById(R.id.tv_content)).getText().toString();
                String contact = ((TextView) mRootView.findViewById(R.id.tv_contact)).getText().toString();
                // The content is checked after trimming, so whitespace-only input counts as empty.
                // The contact is never checked and may be sent empty.
                if (TextUtils.isEmpty(content.trim())) {
                    ToastUtils.showShort("请填写你的意见");
                } else {
                    // This progress indicator is hidden only in onFinish, which covers both
                    // success and failure.
                    showProgress();
                    UserModule.sharedController().submitFeedback(contact, content, new ApiCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);
                            ToastUtils.showShort("提交成功，谢谢你的意见");
                            finish();
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            super.onFailed(status);
                            ToastUtils.showShort(status.getMessage());
                        }

                        @Override
                        public void onFinish() {
                            hideProgress();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The title bar is configured only when the base activity provides one.
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("我要吐槽");
            mSDKTitleBar.setLeftLabel("取消", null, 0);
            mSDKTitleBar.setLeftTextColor(Color.parseColor("#5856D6"));
        }

    }
}
