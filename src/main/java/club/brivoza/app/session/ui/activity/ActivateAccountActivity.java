/*
 * Lets a user reactivate an account through a two-step screen: a yes/no prompt, then an animated
 * waiting step. Tapping yes calls logoutActive. On success the layout swaps to step two and a
 * frame animation plays. 4.5 s later a handler message reveals the success button and text. The
 * activated flag set on success makes any later finish() open the home flow, and onDestroy drops
 * the pending message.
 */
package club.brivoza.app.session.ui.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.arrangement.ui.view.ProgressRingView;
import club.brivoza.app.club.ClubHost;
import club.brivoza.app.common.StatisEvents;
import club.brivoza.app.session.SessionComponent;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;

public class ActivateAccountActivity extends AppBaseActivity
        implements View.OnClickListener {

    /**
     * Set only after logoutActive succeeds; finish() reads it to decide whether to open home.
     */
    boolean activated;

    TextView statusText;
    TextView infoText;

    ImageView activatingImage;

    /**
     * Any message switches the screen to its success state. The only one sent is the delayed one
     * from activateAccount, so msg is not inspected.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            View doneView = findViewById(R.id.btn_success);
            doneView.setVisibility(View.VISIBLE);
            statusText.setText("激活成功！");
            infoText.setText("欢迎回来");
        }
    };


    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_activate_account;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findViewById(R.id.btn_yes).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
        findViewById(R.id.btn_success).setOnClickListener(this);

        statusText = (TextView) findViewById(R.id.tv_status);
        infoText = (TextView) findViewById(R.id.tv_info);

        activatingImage = (ImageView) findViewById(R.id.iv_activating);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initSDKTitleBar() {
        super.initSDKTitleBar();

        mSDKTitleBar.setTitle("激活账号");
        // The title bar offers no back button here.
        mSDKTitleBar.hideLeft();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View view) {
        // btn_no only shows a toast, so the user stays on step one until answering yes.
        switch (view.getId()) {
            case R.id.btn_yes:
                activateAccount();
                break;
            case R.id.btn_no:
                ToastUtils.showShort("请如实回答");
                break;
            case R.id.btn_success:
                // Opens home without calling finish() itself.
                ClubHost.currentFlow().startHome(getActivity());
                break;
        }
    }

    /**
     * Each tap on yes sends a new request built from a fresh BaseTokenParam.
     */
    void activateAccount() {
        SessionComponent
                .getApi()
                .logoutActive(new BaseTokenParam(), new ApiCallback<CommonResult>() {

                    @Override
                    public void onSuccess(CommonResult result) {
                        super.onSuccess(result);
                        findViewById(R.id.lay_activate_step1)
                                .setVisibility(View.GONE);
                        findViewById(R.id.lay_activate_step2)
                                .setVisibility(View.VISIBLE);

                        // The success button stays hidden until the delayed handler message shows
                        // it.
                        findViewById(R.id.btn_success)
                                .setVisibility(View.GONE);

                        // Built over activatingImage with the frame ids from loadAnimIds; the
                        // local reference is not used afterwards.
                        ProgressRingView progressRingView = new ProgressRingView(
                                activatingImage, loadAnimIds(), 50, false);

                        // 4500 ms is the fixed length of the waiting step before the success state
                        // appears; the what value 1 is ignored by the handler.
                        handler.sendEmptyMessageDelayed(1, 4500);

                        StatisEvents.logEvent(getActivity(),StatisEvents.logonReactivate);

                        activated = true;
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        super.onFailed(status);
                        // The layout is left on step one, so the user can tap yes again.
                        ToastUtils.showShort("激活失败请再次点击是的");
                    }
                });
    }

    /**
     * Reads the anim_activate array into resource ids in order; an entry that is not a resource
     * reference becomes -1. The TypedArray must be recycled after reading, which is why the ids
     * are copied into a plain array first.
     */
    private int[] loadAnimIds() {
        TypedArray typedArray = getResources().obtainTypedArray(
                R.array.anim_activate);
        int len = typedArray.length();
        int[] array = new int[len];
        for (int i = 0; i < array.length; ++i) {
            array[i] = typedArray.getResourceId(i, -1);
        }
        typedArray.recycle();
        return array;
    }

    @Override
    protected void onDestroy() {
        // Removes the pending success message so handleMessage cannot run against a destroyed
        // activity's views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void finish() {

        // Covers every exit path after a successful activation, including the back key, so that
        // leaving this screen opens home.
        if(activated){
            ClubHost.currentFlow().startHome(this);
        }
        super.finish();
    }
}
