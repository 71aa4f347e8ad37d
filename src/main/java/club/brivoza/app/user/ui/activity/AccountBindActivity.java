/*
 * Shows how the user registered and lets them bind or unbind other login methods. loadBindInfo
 * fetches the user and fills the top row for the registration mode. A phone account gets
 * change-password and change-phone links, while a third-party account hides them. It then rebuilds
 * one AccountBindItemView for each other mode, and their taps come back through onBindClick and
 * onHasBindClick. Successful bind and unbind calls send the local bind-success broadcast this
 * activity listens for, which reloads the screen. A change-phone screen returning OK reloads
 * through onActivityResult. A bind-failed broadcast, or a server message containing "已绑定", shows a
 * conflict dialog.
 */
package club.brivoza.app.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.session.model.entity.SBindPhoneVO;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.menum.EnumRegisterMode;
import club.brivoza.app.user.ui.view.AccountBindItemView;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogFactory;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class AccountBindActivity  extends AppBaseActivity implements View.OnClickListener, AccountBindItemView.BindItemListener {
    /**
     * Request code for the change-phone screen; only an OK result carrying this code triggers a
     * reload.
     */
    public static final int FROM_CHANGE_PHONE = 9968;

    TextView regName;
    TextView regValue;
    TextView linkView;
    TextView changePhoneView;

    ImageView icon;

    LinearLayout otherBindContainer;

    /**
     * Set by loadBindInfo. showPhoneAccount, showBoundAccount and the bind helpers read it, so
     * they rely on a load having succeeded first.
     */
    BaseUserVO user;

    @Override protected int provideLayoutResId() {
        return R.layout.activity_account_bind;
    }

    @Override protected void initView(Bundle savedInstanceState) {

        icon = mRootView.findViewById(R.id.bind_reg_icon);
        regName = mRootView.findViewById(R.id.bind_reg_name);
        regValue = mRootView.findViewById(R.id.bind_reg_value);
        linkView = mRootView.findViewById(R.id.bind_reg_link);
        changePhoneView = mRootView.findViewById(R.id.bind_reg_change_phone);
        otherBindContainer = mRootView.findViewById(R.id.ll_bind_other);
    }

    @Override protected void initListener() {
        mRootView.findViewById(R.id.bind_reg_link).setOnClickListener(this);
        changePhoneView.setOnClickListener(this);
    }

    @Override protected void initData(Bundle savedInstanceState) {
        if (this.hasSDKTitleBar()) {
            this.mSDKTitleBar.setTitle("账号和绑定");
        }

        // 加载用户信息
        loadBindInfo();
    }

    /**
     * Both actions are handled in onReceiveBroadcast. This screen's own Weibo, QQ and unbind
     * callbacks send the success action themselves, so every such success ends in a reload.
     */
    @Override protected String[] provideBroadcastActions() {
        return new String[]{
                "SUGAR_SESSION_NEW_BIND_SUCCESS",
                "SUGAR_SESSION_NEW_BIND_FAILED"
        };
    }

    @Override protected void onReceiveBroadcast(String event, Intent intent) {
        // The failed broadcast is always treated as a WeChat conflict. Its dialog is posted on the
        // root view 300 ms later instead of being shown inside the receiver.
        if ("SUGAR_SESSION_NEW_BIND_SUCCESS".equals(intent.getAction())) {
            loadBindInfo();
        } else if ("SUGAR_SESSION_NEW_BIND_FAILED".equalsIgnoreCase(intent.getAction())) {
            mRootView.postDelayed(new Runnable() {
                @Override public void run() {
                    showBindConflictDialog(EnumRegisterMode.WECHAT);
                }
            }, 300);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FROM_CHANGE_PHONE:
                    loadBindInfo();
                    break;
            }
        }
    }


    /**************************************************
     *
     * 加载用户绑定信息
     *
     *************************************************/
    private void loadBindInfo() {
        // The progress shown here is hidden in the callback's onFinish.
        showProgress();

        // Each successful load replaces user and redraws both the top row and the list of other
        // modes.
        UserModule.sharedController().loadUser(true, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleUser((BaseUserVO) o);
            }

            public void handleUser(final BaseUserVO result) {
                super.onSuccess(result);

                user = result;

                showRegisterMode(user);

                addUnboundItems(user);
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                hideProgress();
            }
        });
    }

    private void showRegisterMode(BaseUserVO userVO) {
        // Any mode not listed in a case, including phone, falls to the default branch and is shown
        // as a phone account. The four third-party modes show that account instead.
        switch (userVO.getRegisterMode()) {
            default:
                showPhoneAccount();
                break;
            case WECHAT:
            case QQ:
            case WEIBO:
            case APPLE:
                showBoundAccount(userVO.getRegisterMode());
                break;
        }
    }

    /**************************************************
     *
     * show the account.
     *
     *************************************************/
    private void showBoundAccount(final EnumRegisterMode registerMode) {
        // Each third-party mode shows its own icon, a label and the nickname field stored on user
        // for that service. The password and change-phone links are hidden because only the phone
        // layout shows them.
        switch (registerMode) {
            case WECHAT:
                this.icon.setImageResource(R.drawable.ic_wechat);
                this.regName.setText("微信");

                this.regValue.setText(user.wxName);
                break;
            case QQ:
                this.icon.setImageResource(R.drawable.ic_qq);
                this.regName.setText("QQ");

                this.regValue.setText(user.qqName);
                break;
            case WEIBO:
                this.icon.setImageResource(R.drawable.ic_weibo);
                this.regName.setText("微博");

                this.regValue.setText(user.wbName);
                break;
            case APPLE:
                this.icon.setImageResource(R.drawable.ic_apple);
                this.regName.setText("苹果账号");

                this.regValue.setText(user.appleName);
                break;
        }
        this.linkView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(this.linkView, View.GONE);
        this.changePhoneView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(this.changePhoneView, View.GONE);

    }

    /**
     * For a phone registration, linkView is reused as the change-password link and the
     * change-phone link is shown. These are the two targets that onClick routes.
     */
    private void showPhoneAccount() {
        this.icon.setImageResource(R.drawable.ic_phone);
        this.regName.setText("手机号码");

        this.regValue.setText(user.getSPhone());
        this.linkView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(this.linkView, View.VISIBLE);
        this.linkView.setText("修改密码");

        this.changePhoneView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(this.changePhoneView, View.VISIBLE);
    }

    private void addUnboundItems(BaseUserVO userVO) {
        // The old items are removed first, so each reload rebuilds the list instead of appending
        // duplicates.
        otherBindContainer.removeAllViews();

        // Each code is converted with EnumRegisterMode.valueOf. The code equal to the user's
        // registerMode is skipped because the top row already shows it. For example, if
        // registerMode is 2, items are built for 1, 4, 8 and 16.
        int[] modes = new int[] { 1, 2, 4, 8, 16 };

        for (int mode : modes) {
            if (mode != userVO.registerMode) {
                // Each item gets this activity as its BindItemListener and reports its taps
                // through it.
                AccountBindItemView accountBindItemView = new AccountBindItemView(getActivity(), this);

                accountBindItemView.updateBindState(EnumRegisterMode.valueOf(mode), userVO);

                otherBindContainer.addView(accountBindItemView);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The change-phone screen is started for a result, so a successful change reloads through
        // onActivityResult. The password screen is started without one.
        switch (v.getId()) {
            case R.id.bind_reg_link:
                SessionComponent.getNavigator().startModifyPassword(getActivity());
                break;
            case R.id.bind_reg_change_phone:
                SessionComponent.getNavigator().startChangePhoneForResult(getActivity(), FROM_CHANGE_PHONE);
                break;
        }
    }

    /**************************************************
     *
     * 显示绑定冲突的对话框.
     *
     *************************************************/
    private void showBindConflictDialog(EnumRegisterMode registerMode) {
        // Only WeChat, QQ and Weibo have a message here; any other mode leaves msg empty.
        String msg = "";
        switch (registerMode) {
            case WECHAT:
                msg = "你的微信账号已注册/绑定了其他账号，无法再绑定到这个账号哦";
                break;
            case QQ:
                msg = "你的QQ已注册/绑定了其他账号，无法再绑定到这个账号哦";
                break;
            case WEIBO:
                msg = "你的微博账号已注册/绑定了其他账号，无法再绑定到这个账号哦";
                break;
        }

        // The dialog has a single button that only dismisses it; nothing is reloaded afterwards.
        DialogFactory dialogFactory = new DialogFactory(getActivity());
        dialogFactory.setTitle("绑定失败");
        dialogFactory.setMessage(msg);
        dialogFactory.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        });
        Dialog dialog = dialogFactory.create();
        dialog.show();
        VdsAgent.showDialog(dialog);

    }

    /**************************************************
     *
     * 绑定点击事件
     *
     *************************************************/
    @Override
    public void onBindClick(EnumRegisterMode bindType) {
        // Only WeChat, QQ, Weibo and phone start a bind; any other mode does nothing here.
        switch (bindType) {
            case WECHAT:
                bindWechat();
                break;
            case QQ:
                bindQQ();
                break;
            case WEIBO:
                bindWeibo();
                break;
            case PHONE:
                bindPhone();
                break;
        }
    }

    @Override
    public void onHasBindClick(EnumRegisterMode bindType) {
        unbind(bindType);
    }


    /**
     * Each bind helper first checks the matching flag on the cached user, so a tap on a mode that
     * is already bound does nothing. WeChat gets no callback here, and this screen reacts to it
     * only through its broadcast handler.
     */
    private void bindWechat() {

        if (! user.isBindWechat()) {
            SessionComponent.getSessionManager().launchWeChatBind(getActivity());
        }
    }

    /**
     * The bind-mobile screen is not started for a result, so onActivityResult does not reload when
     * it returns.
     */
    private void bindPhone() {
        if (! user.isBindPhone()) {
            SessionComponent.getNavigator().startBindMobile(getActivity(), false);
        }
    }

    private void bindWeibo() {

        if (! user.isBindWeibo()) {
            showProgress();
            // On success the callback sends the bind-success broadcast, and this activity's own
            // receiver then reloads. On failure it looks for "已绑定" in the server message and shows
            // the conflict dialog if found, otherwise a toast. Both paths hide the progress.
            SessionComponent.getSessionManager().bindWeibo(getActivity(), new ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleBindResult((SBindPhoneVO) o);
                }

                public void handleBindResult(SBindPhoneVO result) {
                    LocalBroadcasts.sendAction("SUGAR_SESSION_NEW_BIND_SUCCESS");

                    hideProgress();
                }

                @Override
                public void onFailed(APIStatus status) {
                    if (status.getMessage().contains("已绑定")) {
                        showBindConflictDialog(EnumRegisterMode.WEIBO);
                    } else {
                        ToastUtils.showShort(status.getMessage());
                    }

                    hideProgress();
                }
            });
        }
    }

    private void bindQQ() {

        if (! user.isBindQQ()) {
            showProgress();
            // Works the same way as the Weibo bind, except that QQ is the mode passed to the
            // conflict dialog.
            SessionComponent.getSessionManager().bindQQ(getActivity(), new ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleBindResult((SBindPhoneVO) o);
                }

                public void handleBindResult(SBindPhoneVO result) {
                    LocalBroadcasts.sendAction("SUGAR_SESSION_NEW_BIND_SUCCESS");

                    hideProgress();
                }

                @Override
                public void onFailed(APIStatus status) {
                    if (status.getMessage().contains("已绑定")) {
                        showBindConflictDialog(EnumRegisterMode.QQ);
                    } else {
                        ToastUtils.showShort(status.getMessage());
                    }

                    hideProgress();
                }
            });
        }
    }

    /**************************************************
     *
     * 解绑
     *
     *************************************************/
    private void unbind(EnumRegisterMode registerMode) {
        // One callback serves all four unbind calls. Success shows a toast and sends the
        // bind-success broadcast, so this screen reloads. Failure shows the server's message as a
        // toast. Both paths hide the progress.
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleBindResult((SBindPhoneVO) o);
            }

            public void handleBindResult(SBindPhoneVO result) {

                ToastUtils.showShort("解绑成功");
                LocalBroadcasts.sendAction("SUGAR_SESSION_NEW_BIND_SUCCESS");

                hideProgress();
            }

            @Override
            public void onFailed(APIStatus status) {
                ToastUtils.showShort(status.getMessage());

                hideProgress();
            }
        };
        // Only Apple, Weibo, QQ and WeChat have an unbind call; any other mode sends no request.
        switch (registerMode) {
            case APPLE:
                SessionComponent.getSessionManager().unbindApple(callback);
                break;
            case WEIBO:
                SessionComponent.getSessionManager().unbindWeibo(callback);
                break;
            case QQ:
                SessionComponent.getSessionManager().unbindQQ(callback);
                break;
            case WECHAT:
                SessionComponent.getSessionManager().unbindWeChat(callback);
                break;
        }
    }

}
