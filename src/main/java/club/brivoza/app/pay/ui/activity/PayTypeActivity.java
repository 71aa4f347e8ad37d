/*
 * Shows a dialog-style screen for paying the order passed in the launching intent by wallet,
 * Alipay or WeChat, and reports how it ended as a local broadcast. initData reads the order and
 * the wallet flag, shows the price and refreshes the user. The wallet balance then decides whether
 * the wallet row can be used and which row is preselected. startPay branches on the checked radio
 * button: Alipay runs a PayTask on a worker thread and returns its result map through the handler,
 * WeChat sends a PayReq and waits for WX_PAY_* broadcasts, and wallet opens a PIN page or password
 * setup whose answer comes back in onActivityResult. Every exit goes through finish, which sends
 * PAY_CANCEL unless finishWithSuccess or finishWithMessage already broadcast a result, as tracked
 * by resultSent.
 */
package club.brivoza.app.pay.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.R;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.pay.common.PayBroadcastActions;
import club.brivoza.app.pay.common.PayWay;
import club.brivoza.app.pay.model.entity.PayResult;
import club.brivoza.app.pay.model.result.OrderResult;
import club.brivoza.app.pay.model.result.WxPayInfoResult;
import club.brivoza.app.pay.model.result.ZfbPayInfoResult;
import club.brivoza.app.ui.activity.BaseDialogActivity;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.wallet.WalletDialogs;
import club.brivoza.app.wallet.WalletRouter;

import com.alipay.sdk.app.PayTask;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class PayTypeActivity extends BaseDialogActivity implements View.OnClickListener {
    /**
     * Request codes for the wallet PIN page and the password setup page; onActivityResult tells
     * the two replies apart by these values, so they must stay distinct.
     */
    public static final int REQUSET_WALLET_PAY = 4096;
    public static final int REQUSET_WALLET_SET_PWD = 4097;
    /**
     * Intent extra keys: INTENT_PAY_RECORD must hold an OrderResult, because initData casts it,
     * and a missing INTENT_HAS_WALLET reads as true.
     */
    public static final String INTENT_PAY_RECORD = "INTENT_PAY_RECORD";
    public static final String INTENT_HAS_WALLET = "INTENT_HAS_WALLET";

    private TextView priceText;
    private RadioButton radioWallet;
    private RadioButton radioZfb;
    private RadioButton radioWx;
    private RelativeLayout walletLayout;

    private OrderResult orderResult;
    private boolean hasWallet = true;
    /**
     * Stays null until loadUserInfo succeeds, and the wallet branch of startPay refuses to pay
     * while it is null.
     */
    private BaseUserVO userInfo;
    /**
     * Message code that links the Alipay worker thread's result to the matching case in the
     * handler.
     */
    private final int payResultWhat = 1;
    /**
     * Set by finishWithSuccess and finishWithMessage just before they call finish, so the finish
     * override does not also broadcast PAY_CANCEL.
     */
    private boolean resultSent = false;

    private ArrayList<RadioButton> radioButtons = new ArrayList<>();

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, so the
     * Alipay result posted from the worker thread is handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case payResultWhat: {
                    // msg.obj is the map returned by PayTask.payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    switch (resultStatus) {
                        case "9000": {
                            //交易成功
                            finishWithSuccess();
                            break;
                        }
                        // Every status other than the success code lands here, so a cancel inside
                        // the Alipay page also ends as PAY_FAIL rather than PAY_CANCEL; an empty
                        // memo shows no toast.
                        default: {
                            //其他状态
                            finishWithMessage(payResult.getMemo());
                            break;
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_pay_type;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        priceText = mRootView.findViewById(R.id.pay_price);
        walletLayout = mRootView.findViewById(R.id.btn_wallet);
        // List order is wallet, Alipay, WeChat, and the shared listener below walks this list.
        radioButtons.add((RadioButton) mRootView.findViewById(R.id.pay_type_checkbox_wallet));
        radioButtons.add((RadioButton) mRootView.findViewById(R.id.pay_type_checkbox_zfb));
        radioButtons.add((RadioButton) mRootView.findViewById(R.id.pay_type_checkbox_wx));

        radioZfb = mRootView.findViewById(R.id.pay_type_checkbox_zfb);
        radioWx = mRootView.findViewById(R.id.pay_type_checkbox_wx);
        radioWallet = mRootView.findViewById(R.id.pay_type_checkbox_wallet);

        // The three buttons act as one exclusive group: checking one unchecks the others. Those
        // setChecked(false) calls fire the listener again with isChecked false, so they do not
        // cascade.
        for (RadioButton button : radioButtons) {
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                @Instrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                    if (isChecked) {
                        for (RadioButton btn : radioButtons) {
                            if (btn.getId() != buttonView.getId()) {
                                btn.setChecked(false);
                            }
                        }
                    }
                }
            });
        }

        // Each whole row can be tapped and checks its own radio button, which then triggers the
        // exclusion above.
        findViewById(R.id.btn_zfb).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                radioZfb.setChecked(true);
            }
        });

        findViewById(R.id.btn_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                radioWx.setChecked(true);
            }
        });

        findViewById(R.id.btn_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                radioWallet.setChecked(true);
            }
        });
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_go_pay).setOnClickListener(this);
        mRootView.findViewById(R.id.img_pay_close_btn).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // getExtras() must not be null here; if the key is missing, orderResult stays null and the
        // price text and Alipay and WeChat branches skip it.
        orderResult = (OrderResult) getIntent().getExtras().get(INTENT_PAY_RECORD);
        hasWallet = getIntent().getBooleanExtra(INTENT_HAS_WALLET, true);

        // With no wallet, the row is hidden and the Alipay row is clicked 200 ms later, so some
        // method is preselected.
        if (!hasWallet) {
            walletLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(walletLayout, View.GONE);
            walletLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.btn_zfb).performClick();
                }
            }, 200);
        }

        if (orderResult != null) {
            // Example: a float price of 9.5 formats as "￥9.50".
            priceText.setText(String.format("￥%1$s", new DecimalFormat("0.00").format(orderResult.getFloatPrice())));
        }

        // When this refresh succeeds it can override the preselection made above.
        loadUserInfo();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.btn_go_pay) {
            startPay();
        } else if (view.getId() == R.id.img_pay_close_btn) {
            finish();
        }
    }

    /**
     * Refreshes the user and, on success, sets up the wallet row from its balance; it runs again
     * after a password is set.
     */
    private void loadUserInfo() {
        UserModule.sharedController().refreshUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO userVO) {
                userInfo = userVO;
                if (userInfo != null && userInfo.walletDetail != null) {

                    // The balance is compared with the price times 100. With a price of 12.5 the
                    // threshold is 1250: a balance of 1000 disables and relabels the row and
                    // preselects Alipay, while 1250 falls through to the branch below. A null
                    // balance also falls through.
                    if (userInfo.walletDetail.getWallet() != null &&
                            userInfo.walletDetail.getWallet() < orderResult.getFloatPrice() * 100) {
                        walletLayout.setEnabled(false);
                        walletLayout.setAlpha(0.5f);
                        ((TextView) (mRootView.findViewById(R.id.pay_type_checkbox_title_wallet))).setText("钱包余额不足");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.btn_zfb).performClick();
                            }
                        });
                    } else if (hasWallet) {
                        walletLayout.setEnabled(true);
                        walletLayout.setAlpha(1.0f);
                        ((TextView) (mRootView.findViewById(R.id.pay_type_checkbox_title_wallet))).setText("钱包余额");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.btn_wallet).performClick();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(APIStatus error) {
                super.onFailed(error);
                ToastUtils.showShort(error.getMessage());
            }
        });
    }

    /**
     * Acts on whichever radio button is checked; with none checked, tapping pay does nothing.
     */
    private void startPay() {
        if (radioZfb.isChecked()) {
            if (orderResult != null) {
                showProgress();
                // _payWay is set on the order before the request so it travels with the order in
                // the PAY_SUCCESS broadcast's PAY_DATA extra.
                orderResult._payWay = PayWay.zfb;
                PayServiceHolder.getPayController().requestZfbPayInfo(orderResult.no, new ApiCallback<ZfbPayInfoResult>() {
                    @Override
                    public void onSuccess(final ZfbPayInfoResult zfbPayInfoResult) {
                        super.onSuccess(zfbPayInfoResult);
                        // payV2 blocks while the Alipay UI runs, so it is called on a new thread,
                        // and the result map is handed back through the handler rather than
                        // handled here.
                        Runnable payRunnable = () -> {

                            PayTask alipay = new PayTask(getActivity());
                            Map<String, String> result = alipay.payV2(zfbPayInfoResult.signContent, true);

                            Message msg = new Message();
                            msg.what = payResultWhat;
                            msg.obj = result;
                            handler.sendMessage(msg);

                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                    @Override
                    public void onFailed(APIStatus error) {
                        super.onFailed(error);
                    }

                    // For Alipay this hides progress when the pay-info request ends, not when the
                    // payment itself ends.
                    @Override
                    public void onFinish() {
                        hideProgress();
                    }
                });
            }
        } else if (radioWx.isChecked()) {
            if (orderResult != null) {
                showProgress();
                orderResult._payWay = PayWay.wx;
                PayServiceHolder.getPayController().requestWxPayInfo(orderResult.no, new ApiCallback<WxPayInfoResult>() {
                    @Override
                    public void onSuccess(WxPayInfoResult wxPayInfoResult) {
                        super.onSuccess(wxPayInfoResult);
                        // Builds the WeChat SDK PayReq from the server's fields with the fixed
                        // "Sign=WXPay" package value. The outcome arrives later as a WX_PAY_*
                        // broadcast handled in onReceiveBroadcast.
                        runOnUiThread(() -> {
                            PayReq wxPayRequest = new PayReq();
                            wxPayRequest.appId = wxPayInfoResult.appid;
                            wxPayRequest.partnerId = wxPayInfoResult.partnerid;
                            wxPayRequest.prepayId = wxPayInfoResult.prepayid;
                            wxPayRequest.packageValue = "Sign=WXPay";
                            wxPayRequest.nonceStr = wxPayInfoResult.noncestr;
                            wxPayRequest.timeStamp = wxPayInfoResult.timestamp;
                            wxPayRequest.sign = wxPayInfoResult.sign;
                            AppApplicationLike.wxapi.sendReq(wxPayRequest);
                        });
                    }

                    @Override
                    public void onFailed(APIStatus error) {
                        super.onFailed(error);
                        ToastUtils.showShort(error.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        hideProgress();
                    }
                });
            }

        } else if (radioWallet.isChecked()) {
            orderResult._payWay = PayWay.wallet;
            if (userInfo != null && userInfo.walletDetail != null) {
                // A null hasPassword counts as no password and opens password setup. After
                // RESULT_OK, the user is reloaded and must tap pay again.
                if (userInfo.walletDetail.getHasPassword() != null && userInfo.walletDetail.getHasPassword()) {
                    // The amount is passed as an int, the price times 100 (12.5 gives 1250),
                    // together with the current balance.
                    WalletDialogs.INSTANCE.openPayPage(getActivity(), REQUSET_WALLET_PAY,
                            orderResult.no, (int) (orderResult.getFloatPrice() * 100), userInfo.walletDetail.getWallet());
                } else {
                    WalletRouter.INSTANCE.getLauncher().openSetPayPassword(getActivity(), REQUSET_WALLET_SET_PWD);
                }
            } else {
                ToastUtils.showShort("无法获取钱包信息，请重新再试");
                hideProgress();
            }
        }
    }

    @Override
    public void finish() {
        // Any exit that has not broadcast a result, such as the close button or a WeChat cancel,
        // reports PAY_CANCEL.
        if (!resultSent) {
            LocalBroadcasts.sendAction(PayBroadcastActions.PAY_CANCEL);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUSET_WALLET_PAY) {
            if (resultCode == RESULT_OK) {
                finishWithSuccess();
            } else if (resultCode == RESULT_CANCELED) {
                // A cancel that carries CANCEL_CODE keeps the screen open for codes 1 and 2: 1
                // shows a balance dialog, 2 reopens the pay confirmation. Any other code fails and
                // closes. A cancel without the extra does nothing.
                if (data != null && data.hasExtra("CANCEL_CODE")) {
                    int cancelCode = data.getIntExtra("CANCEL_CODE", 0);
                    switch (cancelCode) {
                        case 1:
                            DialogUtils.showConfirmDialog(getActivity(),
                                    "支付失败", "你的余额不足，请选择其他支付方式",
                                    "好的", new Consumer<EnumConfirmDialogButton>() {
                                        @Override
                                        public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {

                                        }
                                    });
                            break;
                        case 2:
                            // userInfo and walletDetail are non-null here because the wallet page
                            // is only opened after startPay checked them.
                            WalletDialogs.INSTANCE.showPayConfirmDialog(getActivity(), REQUSET_WALLET_PAY,
                                    userInfo.phone, orderResult.no, (int) (orderResult.getFloatPrice() * 100),
                                    userInfo.walletDetail.getWallet());
                            break;
                        default:
                            finishWithMessage("");
                            break;
                    }
                }
            } else {
                // Any result code other than OK or CANCELED is reported as a failure with no
                // toast.
                finishWithMessage("");
            }
        } else if (requestCode == REQUSET_WALLET_SET_PWD) {
            if (resultCode == RESULT_OK) {
                // Reloading the user makes hasPassword true, so the next tap on pay opens the PIN
                // page.
                loadUserInfo();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Actions are matched ignoring case. A WeChat cancel calls plain finish, which broadcasts
        // PAY_CANCEL because resultSent is still false.
        if (PayBroadcastActions.WX_PAY_SUCCESS.equalsIgnoreCase(action)) {
            finishWithSuccess();
        } else if (PayBroadcastActions.WX_PAY_CANCEL.equalsIgnoreCase(action)) {
            finish();
        } else if (PayBroadcastActions.WX_PAY_FAIL.equalsIgnoreCase(action)) {
            finishWithMessage("");
        }
    }

    @Override
    protected String[] provideBroadcastActions() {
        // The three WeChat result actions that onReceiveBroadcast handles.
        return new String[]{PayBroadcastActions.WX_PAY_SUCCESS,
                PayBroadcastActions.WX_PAY_CANCEL,
                PayBroadcastActions.WX_PAY_FAIL};
    }

    private void finishWithSuccess() {
        // Listeners read PAY_RESULT_WHAT (the order's _payForWhat) and PAY_DATA; with a null order
        // the broadcast carries no extras.
        Intent intent = new Intent(PayBroadcastActions.PAY_SUCCESS);
        if (orderResult != null) {
            intent.putExtra("PAY_RESULT_WHAT", orderResult._payForWhat);
            intent.putExtra(PayBroadcastActions.PAY_DATA, orderResult);
        }
        LocalBroadcasts.sendIntent(intent);
        // Must be set before finish so the cancel broadcast is skipped.
        resultSent = true;
        finish();
    }

    private void finishWithMessage(String message) {
        // Carries only PAY_RESULT_WHAT; the message is used solely for an optional toast.
        Intent intent = new Intent(PayBroadcastActions.PAY_FAIL);
        if (orderResult != null) {
            intent.putExtra("PAY_RESULT_WHAT", orderResult._payForWhat);
        }
        LocalBroadcasts.sendIntent(intent);
        if (!TextUtils.isEmpty(message)) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
        }
        resultSent = true;
        finish();
    }
}
