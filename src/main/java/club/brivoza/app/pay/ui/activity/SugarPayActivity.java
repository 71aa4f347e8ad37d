/*
 * Shows a dialog-styled screen that spends the user's candy balance, either to view an original
 * photo (payType 1) or to send a candy gift in a chat (any other payType). newInstance packs the
 * SugarPayParam, pay type and greet type into the Intent. initData reads them back, fills the
 * labels for the chosen mode and calls refreshBalance. The pay button parses the balance label and
 * either calls pay, which picks a server request by payType, or opens the recharge dialog. Results
 * reach other screens through local broadcasts.
 */
package club.brivoza.app.pay.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.model.entity.SUserImageForDetailVO;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.pay.common.PayEventActions;
import club.brivoza.app.pay.model.entity.EnumPayFrom;
import club.brivoza.app.pay.model.entity.SCostMybGetReceiptForViewPhotoVO;
import club.brivoza.app.pay.model.entity.SCostMybVO;
import club.brivoza.app.pay.model.entity.SugarPayParam;
import club.brivoza.app.pay.model.request.CCostMybForSendInchatVO;
import club.brivoza.app.pay.model.request.PostMybCostParam;
import club.brivoza.app.pay.model.result.SMybInfoVO;
import club.brivoza.app.ui.activity.BaseDialogActivity;
import club.brivoza.app.user.UserBroadcasts;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.api.NimUIKit;

/**
 * 糖果支付
 */
public class SugarPayActivity extends BaseDialogActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared by newInstance and initData; both sides must use the same strings.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String TYPE = "TYPE";
    public static final String GREET_TYPE = "GREET_TYPE";

    /**
     * Views bound in initView. The text in balanceView is also the balance that onClick parses
     * before paying.
     */
    TextView balanceView;
    TextView nameView;
    TextView priceView;
    TextView payButton;
    TextView titleView;

    /**
     * Filled from the Intent in initData. payType 1 means photo viewing and any other value means
     * a chat gift. greetType is forwarded to the gift request, and a value of 2 also triggers a
     * greet-session call.
     */
    SugarPayParam payParam;
    EnumPayFrom payFrom;
    int payType;
    int greetType;

    /**
     * Starts the screen with its payment data. overridePendingTransition(0, 0) opens it without an
     * animation, while finish animates only the exit.
     */
    public static void newInstance(Activity activity, SugarPayParam sugarPayParam, int payType, int greetType) {
        Intent intent = new Intent(activity, SugarPayActivity.class);
        intent.putExtra(EXTRA_DATA, sugarPayParam);
        intent.putExtra(TYPE, payType);
        intent.putExtra(GREET_TYPE, greetType);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_sugar_pay;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        balanceView = findViewById(R.id.myb_my);
        nameView = findViewById(R.id.tv_name);
        priceView = findViewById(R.id.myb_price);
        payButton = findViewById(R.id.btn_myb_pay);
        titleView = findViewById(R.id.tv_sugar_pay_title);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.myb_recharge).setOnClickListener(this);
        findViewById(R.id.btn_myb_pay).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing TYPE extra falls back to 1 (photo mode), and a missing GREET_TYPE falls back
        // to 0. If payParam is null no labels are set, but the balance is still loaded.
        payParam = (SugarPayParam) getIntent().getSerializableExtra(EXTRA_DATA);
        payType = getIntent().getIntExtra(TYPE, 1);
        greetType = getIntent().getIntExtra(GREET_TYPE, 0);
        if (payParam != null) {
            if (payType == 1) {
                // Photo mode hides the recipient name row and shows payParam.myb as the price.
                // Each visibility change is also reported to the GrowingIO VdsAgent hook.
                View layName = findViewById(R.id.lay_name);
                layName.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(layName, View.GONE);
                titleView.setText("查看原图需消耗糖果");
                priceView.setText(payParam.myb);
                payButton.setText("确认使用");
            } else {
                // Gift mode shows costCandys, turned into text by concatenation, together with the
                // recipient name.
                titleView.setText("糖衣炮弹");
                priceView.setText("" + payParam.costCandys);
                View layName = findViewById(R.id.lay_name);
                layName.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(layName, View.VISIBLE);
                nameView.setText(payParam.name);
                payButton.setText("立即送出");
            }
        }
        refreshBalance();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics hook before dispatching by view id.
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.myb_recharge) {
            PayServiceHolder.getPayFlow().openSugarCenter(getActivity());
        } else if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_myb_pay) {

            // In photo mode, a target equal to the logged-in uid (compared as strings, ignoring
            // case) is the user's own photo. No payment is made; PAY_SUCCESS is broadcast with the
            // owner flag instead of a receipt, and the screen closes.
            if (payType == 1 && payParam != null && String.valueOf(BaseConfig.uid).equalsIgnoreCase(String.valueOf(payParam.targetId))) {
                ToastUtils.showShort("无法自己打赏自己");
                Intent successIntent = new Intent(PayEventActions.PAY_SUCCESS);
                successIntent.putExtra(PayEventActions.EXTRA_RECEIPT_PHOTO_OWNER, true);
                LocalBroadcasts.sendIntent(successIntent);
                hideProgress();
                finish();
                return;
            }
            // The balance comes from the label, not a model. For example, "12" gives 12 and calls
            // pay, while an empty or non-numeric label throws, is caught, leaves 0 and opens the
            // recharge dialog. Only a positive balance is checked here; the price is not compared.
            int myb = 0;
            try {
                myb = Integer.parseInt(balanceView.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (myb > 0) {
                pay();
            } else {
                showRechargeDialog();
            }
        }
    }

    @Override
    protected String[] provideBroadcastActions() {
        // Both actions lead to a balance reload. "com.startAnimation" is also the action pay sends
        // after a chat gift succeeds.
        return new String[]{
                UserBroadcasts.BROADCAST_REFRESH_USER_CACHE,
                "com.startAnimation"
        };
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        if (UserBroadcasts.BROADCAST_REFRESH_USER_CACHE.equals(intent.getAction())) {
            refreshBalance();
        }
        if ("com.startAnimation".equals(intent.getAction())) {
            refreshBalance();
        }
    }

    /**
     * Shows the cached user's balance at once, then replaces it with the server's candies count
     * and writes that value back into the cached user object. A null result or a failed request
     * shows a toast and closes the screen.
     */
    private void refreshBalance() {
        BaseUserVO user = UserModule.sharedController().getUser();
        if (user != null) {
            balanceView.setText(user.myb);
        }

        PayServiceHolder.getPayController().loadMybInfo(new ApiCallback<SMybInfoVO>() {
            @Override
            public void onSuccess(SMybInfoVO result) {
                super.onSuccess(result);
                if (result != null) {
                    balanceView.setText("" + result.candies);
                    if (user != null) {
                        user.myb = "" + result.candies;
                    }
                } else {
                    ToastUtils.showShort("获取余额失败，请重试");
                    finish();
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                ToastUtils.showShort("获取余额失败，请重试");
                finish();
            }
        });
    }

    // 调支付接口
    private void pay() {
        // Progress is shown before any branch runs. The request callbacks hide it, and the success
        // callbacks also close the screen.
        showProgress();
        if (payType == 1) {
            if (payParam != null) {
                if (payFrom == EnumPayFrom.SWEET) {
                    PostMybCostParam param = new PostMybCostParam();
                    param.productId = payParam.productId;
                    param.productCount = payParam.myb;
                    PayServiceHolder.getPayController().postMybCost(param, new ApiCallback<SCostMybVO>() {
                        @Override
                        public void onSuccess(SCostMybVO result) {
                            super.onSuccess(result);
                            ToastUtils.showShort(result.content);
                            LocalBroadcasts.sendIntent(new Intent("Broadcast_UPDATE_SWEET"));
                            hideProgress();
                            finish();
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            super.onFailed(status);
                            ToastUtils.showShort(status.getMessage());
                            hideProgress();
                        }
                    });
                } else {
                    // The photo id is sent only when payObject is an SUserImageForDetailVO. Any
                    // other payload sends a null id along with the product and target ids.
                    String id = null;
                    if (payParam.payObject instanceof SUserImageForDetailVO) {
                        id = ((SUserImageForDetailVO) payParam.payObject).id;
                    }
                    PayServiceHolder.getPayController().viewPhotoReceipt(id, payParam.productId, payParam.targetId, new ApiCallback<SCostMybGetReceiptForViewPhotoVO>() {
                        @Override
                        public void onSuccess(SCostMybGetReceiptForViewPhotoVO result) {
                            super.onSuccess(result);
                            // The receipt goes into the PAY_SUCCESS broadcast, so screens
                            // listening for that action receive it.
                            Intent successIntent = new Intent(PayEventActions.PAY_SUCCESS);
                            successIntent.putExtra(PayEventActions.EXTRA_RECEIPT_PHOTO, result);
                            LocalBroadcasts.sendIntent(successIntent);
                            hideProgress();
                            ToastUtils.showShort("糖果支付成功");
                            finish();
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            super.onFailed(status);
                            // The server's not-enough-money code opens the recharge dialog instead
                            // of a plain error toast. The screen stays open either way, so the
                            // user can retry.
                            if ("account.money.not.enough".equals(status.getMsgCode())) {
                                showRechargeDialog();
                            } else {
                                ToastUtils.showShort(status.getMessage());
                            }
                            hideProgress();
                        }
                    });
                }
            } else {
                // Photo mode without parameters cannot build a request, so the screen closes after
                // a toast.
                ToastUtils.showShort("支付参数出错，请重试");
                finish();
            }
        } else {
            // Chat gift request: product, count sent as text, chat session, recipient and
            // greetType.
            CCostMybForSendInchatVO param = new CCostMybForSendInchatVO();
            param.productId = payParam.productId;
            param.productCount = payParam.productCount + "";
            param.sessionId = payParam.sessionId;
            param.targetUserId = payParam.targetUserId;
            param.greetType = greetType;
            PayServiceHolder.getPayController().sendMybCostInchat(param, new ApiCallback<SCostMybVO>() {
                @Override
                public void onSuccess(SCostMybVO result) {
                    super.onSuccess(result);
                    // For greetType 2 only, replyGreetSession is called for the session through
                    // the chat UI provider, with false as its second argument.
                    if (greetType == 2) {
                        NimUIKit.getSugarAppProvider().replyGreetSession(payParam.sessionId, false);
                    }
                    // After the gift succeeds, the balance is reloaded and "com.startAnimation" is
                    // broadcast.
                    refreshBalance();
                    LocalBroadcasts.sendAction("com.startAnimation");
                    hideProgress();
                    finish();
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                    ToastUtils.showShort(status.getMessage());
                    hideProgress();
                }
            });
        }

    }

    @Override
    public void finish() {
        // Every close, including those from callbacks, uses alpha_exit as the exit animation.
        super.finish();
        overridePendingTransition(0, R.anim.alpha_exit);
    }

    // 你的糖果数量不足
    public void showRechargeDialog() {
        // Only a MIDDLE button result opens the sugar center; any other result does nothing here.
        DialogUtils.showConfirmDialog(getActivity(),
                "提示",
                "抱歉，你的糖果数量不足",
                "充值糖果", "取消", (type) -> {
                    if (type == EnumConfirmDialogButton.MIDDLE) {
                        PayServiceHolder.getPayFlow().openSugarCenter(getActivity());
                    }
                });
    }

}
