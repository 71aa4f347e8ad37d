/*
 * Screen for changing the current user's nickname. It loads the current user to prefill the input,
 * then fetches a batch of suggested names shown as tappable labels in a flow layout, and the right
 * title-bar action submits the edited name. The progress indicator shown in initData is hidden
 * only by the first random-name request, because that request is started from the user request's
 * onFinish, which runs whether that load succeeded or failed. Tapping a suggestion overwrites the
 * input, and the change link fetches a fresh batch.
 */
package club.brivoza.app.user.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.user.UserApi;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.request.GetUserNickNameRandomParam;
import club.brivoza.app.user.model.request.GetUserNickNameUpdateParam;
import club.brivoza.app.user.model.result.SRandomNameVO;
import club.brivoza.app.user.ui.view.NickNameLabel;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.widget.FlowLayout;

import java.util.ArrayList;

public class EditMyNickNameActivity extends AppBaseActivity implements View.OnClickListener {


    /**
     * Cleared and refilled on each successful random-name load, so it holds the names behind the
     * labels currently in the flow layout.
     */
    private ArrayList<String> nickNameList = new ArrayList<>();

    private FlowLayout nickNameFlowLayout;
    EditText nickNameEdit;
    private TextView randomChangeView;
    /**
     * Set from the loaded user; stays null if that load fails, in which case any non-empty input
     * counts as a change.
     */
    private String originalNickName;

    @Override
    protected final int provideLayoutResId() {
        return R.layout.activity_edit_my_nick_name;
    }

    @Override
    protected final void initView(Bundle savedInstanceState) {
        nickNameFlowLayout = (FlowLayout) findViewById(R.id.fl_edit_user_nickname_random_nickname);
        nickNameEdit = (EditText) findViewById(R.id.et_edit_user_nickname_input);
        randomChangeView = (TextView) findViewById(R.id.tv_edit_user_nickname_random_change);
    }

    @Override
    protected final void initListener() {
        randomChangeView.setOnClickListener(this);
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        mSDKTitleBar.setTitle("修改网名");
        mSDKTitleBar.setLeftLabel("取消",null, 0);
        mSDKTitleBar.setRightLabel("完成", null, 1);
        mSDKTitleBar.setLeftTextColor(Color.parseColor("#5856D6"));
        mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"));

        // This callback never hides the progress; loadRandomNames' onFinish does, after the
        // chained suggestion request ends.
        showProgress();
        UserModule.sharedController().loadCurrentUser(new ApiCallback() {
            @Override
            public void onSuccess2(Object result) {
                // Assumes loadCurrentUser delivers a BaseUserVO; the name is stored before filling
                // the input so onRightClicked can compare against it.
                BaseUserVO user = (BaseUserVO) result;
                super.onSuccess2(user);
                originalNickName = user.getNickName();
                nickNameEdit.setText(originalNickName);
            }

            @Override
            public void onError(ApiResponse apiResponse) {
                super.onError(apiResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Chained here so suggestions are requested only after the user request ends, on
                // success or error alike.
                loadRandomNames();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_edit_user_nickname_random_change) {
            // Replaces the current suggestions with a fresh batch from the server.
            loadRandomNames();
        }
    }

    @Override
    public final void onRightClicked() {
        super.onRightClicked();
        String newNickName = nickNameEdit.getText().toString();
        // Checked before emptiness, so if the loaded name was empty, an empty input also exits
        // silently without the toast.
        if (newNickName.equals(originalNickName)) {
            return;
        }
        if (TextUtils.isEmpty(newNickName)) {
            ToastUtils.showShort("请输入网名");
            return;
        }
        // Hidden again in onFinish on success or failure; the screen closes only on success.
        showProgress();
        UserModule.sharedController();
        ApiCallback callback = new ApiCallback<Object>() {
            @Override
            public void onSuccess2(Object result) {
                super.onSuccess2(result);
                ToastUtils.showShort("修改成功");
                EditMyNickNameActivity.this.finish();
            }

            @Override
            public void onError(ApiResponse apiResponse) {
                super.onError(apiResponse);
                // On failure the input is left as typed, so the user can edit and retry.
                ToastUtils.showShort(apiResponse.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        };
        GetUserNickNameUpdateParam param = new GetUserNickNameUpdateParam();
        param.setNickName(newNickName);
        UserModule.getUserApi().updateNickName(param, callback);
    }

    private void loadRandomNames() {
        UserModule.sharedController();
        ApiCallback callback = new ApiCallback<SRandomNameVO>() {
            @Override
            public void onSuccess2(SRandomNameVO result) {
                super.onSuccess2(result);
                // Both the list and the old labels are cleared first so each batch replaces the
                // previous one instead of appending to it.
                nickNameList.clear();
                nickNameList.addAll(result.getNames());
                nickNameFlowLayout.removeAllViews();
                for (String nickName : nickNameList) {
                    // Declared final so the click listener below can read this label's own text.
                    final NickNameLabel label = new NickNameLabel(EditMyNickNameActivity.this);
                    label.setLabelText(nickName);
                    label.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Trimmed so surrounding whitespace in a suggestion does not reach the
                            // input or the later equality check.
                            nickNameEdit.setText(label.getLabelText().trim());
                        }
                    });
                    nickNameFlowLayout.addView(label);
                }
            }

            @Override
            public void onError(ApiResponse apiResponse) {
                super.onError(apiResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        };
        GetUserNickNameRandomParam param = new GetUserNickNameRandomParam();
        // Each request asks for 30 names.
        param.setCount(30);
        UserModule.getUserApi().getRandomNickNames(param, callback);
    }
}
