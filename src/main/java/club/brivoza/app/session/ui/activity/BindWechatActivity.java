/*
 * Screen that collects a WeChat ID and sends it, with the gender passed in by the launching
 * intent, to create the user; on success it opens the home screen and closes itself. initData
 * reads the gender, the submit button triggers buildUser, and the API callback drives the progress
 * indicator and navigation.
 */
package club.brivoza.app.session.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.club.ClubCreator;
import club.brivoza.app.user.UserCreator;

import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.ToastUtils;

public class BindWechatActivity extends AppBaseActivity {

    /**
     * Intent extra key under which the caller passes the gender string.
     */
    public static String INTENT_GENDER = "INTENT_GENDER";

    EditText input_bind_wechat;
    String gender;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_bind_wechat;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        input_bind_wechat = (EditText) findViewById(R.id.input_bind_wechat);
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildUser();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // No default is applied: if the extra is missing, gender stays null and is sent as null.
        gender = getIntent().getStringExtra(INTENT_GENDER);
    }

    private void buildUser() {
        String wx = input_bind_wechat.getText().toString();

        // An empty ID stops here with a prompt and no request; whitespace-only input is not empty
        // and is sent.
        if (TextUtils.isEmpty(wx)) {
            ToastUtils.showShort("请输入微信号");
        } else {
            showProgress();
            UserCreator.getAppController()
                    .postBuildUser(gender, wx, new APICallback() {
                        @Override
                        public void onSuccess(Object data) {
                            super.onSuccess(data);
                            ClubCreator.getAppFlow().startHome(getActivity());
                            finish();
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            super.onFailed(status);
                            ToastUtils.showShort(status.getMessage());
                        }

                        @Override
                        public void onFinish() {
                            // Progress shown before the request is hidden here rather than in
                            // onSuccess or onFailed.
                            hideProgress();
                        }
                    });
        }
    }
}
