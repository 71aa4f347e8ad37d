/*
 * Shows the signed-in user's certification status and drives the next certification step from one
 * button. refreshCertStatus loads the app config, then the current user, and paints the status
 * text, benefit rows and button label from user.certs1: -1 means materials rejected, 0 not
 * applied, 1 applied with materials due, 2 certified and 3 under review. For men who must pay, it
 * also fetches the price list into vipProduct. The click handler reads the same cached user and
 * vipProduct, so it does nothing until a refresh has succeeded. Payment-success and
 * certification-change broadcasts trigger another refresh.
 */
package club.brivoza.app.usercenter.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.config.ConfigCallback;
import club.brivoza.app.config.ConfigCenter;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.pay.PayModule;
import club.brivoza.app.pay.PayNavigator;
import club.brivoza.app.pay.broadcast.PayResultActions;
import club.brivoza.app.pay.model.entity.SProductItemVO;
import club.brivoza.app.session.SessionAuth;
import club.brivoza.app.session.SessionComponents;
import club.brivoza.app.user.UserApi;
import club.brivoza.app.user.UserBroadcastKeys;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.UserNavigator;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.usercenter.UserCenterModule;
import club.brivoza.app.usercenter.model.result.PayInfoResult;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiClient;
import com.ch.base.net.ApiResponse;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.utils.ToastUtils;
import com.obvatra.nim.session.SessionHelper;

public class CertCenterActivity extends AppBaseActivity {

    private static Handler handler = new Handler();

    TextView userIdText;
    TextView statusText;
    View certButton;
    TextView actionText1;
    TextView actionText2;
    /**
     * Value texts of benefit rows 1 to 4. refreshCertStatus rewrites rows 3 and 4 for both genders
     * and row 2 only for women; row 1 is only looked up.
     */
    TextView certTe1Value;
    TextView certTe2Value;
    TextView certTe3Value;
    TextView certTe4Value;
    /**
     * Gender-specific client id taken from configVO on each successful refresh; starts empty.
     */
    String wxClient = "";

    /**
     * Latest user from fetchCurrentUser, and null until the first refresh succeeds. Its certs1 is
     * also set to 1 locally after a successful application or a certification payment, so the
     * screen changes before the server round trip.
     */
    BaseUserVO user;
    /**
     * Support contact chosen from config by gender when certs1 is 2 or 3, then passed to
     * SessionHelper.startP2PSession.
     */
    String clientId;
    String clientName;
    /**
     * First pay-info product for men who must pay to apply, tagged payForWhat 1. It stays null
     * until that request returns a non-empty list, so a paying man's tap in state 0 does nothing
     * before then.
     */
    SProductItemVO vipProduct;

    /**
     * Binds the view fields. btn_cert is kept as a plain View because only its visibility and
     * background change.
     */
    @Override
    protected final void initViews(Bundle savedInstanceState) {
        certButton = findViewById(R.id.btn_cert);
        statusText = ((TextView) findViewById(R.id.cert_statue));
        userIdText = ((TextView) findViewById(R.id.cert_user));
        actionText1 = ((TextView) findViewById(R.id.cert_btn_text1));
        actionText2 = ((TextView) findViewById(R.id.cert_btn_text2));

        certTe1Value = ((TextView)findViewById(R.id.ll_cert_te_1_val));
        certTe2Value = ((TextView)findViewById(R.id.ll_cert_te_2_val));
        certTe3Value = ((TextView)findViewById(R.id.ll_cert_te_3_val));
        certTe4Value = ((TextView)findViewById(R.id.ll_cert_te_4_val));
    }

    /**
     * The certify handler branches on the cached user.certs1 from the last refresh, not on a fresh
     * server read.
     */
    @Override
    protected final void setupListeners() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_cert).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // No user means no refresh has succeeded yet, so there is no state to act on.
                if (user == null) {
                    return;
                }
                switch (user.certs1) {
                    // Rejected (-1) and applied (1) both open the materials input screen, to
                    // resubmit or to submit for the first time.
                    case -1:
                    case 1:
                        UserModule.getUserFlow();
                        UserNavigator.openCertInput(CertCenterActivity.this);
                        break;

                    // Not applied: women, and men when config.certsFree is set, apply directly
                    // with postCert; other men go to payment with vipProduct. Example: a man with
                    // certsFree false and a loaded product opens PayNavigator.startPayType with
                    // it. The later PAY_RESULT_WHAT 1 broadcast then moves him to 1.
                    case 0:
                        if (user.isFemale()) { // 女士免费提交认证资料
                            onShowLoading();
                            UserModule.getUserController();
                            ApiCallback apiCallback = new ApiCallback<BaseUserVO>() {
                                // After a successful application, refreshCertStatus is started
                                // first but runs asynchronously. The screen meanwhile jumps to the
                                // applied state locally and opens the input screen, and the
                                // refresh result later repaints from the server value.
                                @Override
                                public final void onSuccess2(BaseUserVO date) {
                                    super.onSuccess2(date);
                                    refreshCertStatus();
                                    user.certs1 = 1;
                                    // The shared current user can be null, so it is set to 1 only
                                    // when present; this keeps other readers of certs1 in step.
                                    if(UserModule.getUserController().getCurrentUser() != null){
                                        UserModule.getUserController().getCurrentUser().certs1 = 1;
                                    }
                                    // Colour, texts and visibility match case 1 of
                                    // refreshCertStatus, so the screen looks applied before the
                                    // refresh returns.
                                    statusText.setTextColor(Color.parseColor("#474766"));
                                    certButton.setVisibility(View.VISIBLE);
                                    String statusStr = "";
                                    if(user.isFemale()){
                                        statusStr = "你已申请认证，请尽快提交认证资料";
                                    } else {
                                        statusStr = "你已申请认证，请尽快提交认证资料";
                                    }
                                    statusText.setText(statusStr);
                                    actionText1.setText("提交认证资料");
                                    actionText1.setVisibility(View.VISIBLE);
                                    actionText2.setVisibility(View.GONE);

                                    // Opens the input screen right after applying, so materials
                                    // can be sent in the same visit.
                                    UserModule.getUserFlow();
                                    UserNavigator.openCertInput(CertCenterActivity.this);
                                }
                                // Shows the server's message; onFinish hides the loading view
                                // shown before the request.
                                @Override
                                public final void onError(ApiResponse error) {
                                    super.onError(error);
                                    ToastUtils.showShort(error.getMessage());
                                }
                                @Override
                                public final void onFinish() {
                                    onHideLoading();
                                }
                            };

                            // postCert is sent with only a BaseTokenParam; the application carries
                            // no form data.
                            BaseTokenParam tokenParam = new BaseTokenParam();
                            UserModule.getUserManager();
                            UserApi.postCert(tokenParam, apiCallback);
                        } else {
                            // certsFree lets men apply without paying, through the same postCert
                            // call as women.
                            if(config.certsFree){ // 免费提交
                                onShowLoading();
                                UserModule.getUserController();
                                ApiCallback apiCallback = new ApiCallback<BaseUserVO>() {
                                    // Same success handling as the women's branch: refresh
                                    // started, local state 1, applied-state UI, then the input
                                    // screen.
                                    @Override
                                    public final void onSuccess2(BaseUserVO date) {
                                        super.onSuccess2(date);
                                        refreshCertStatus();
                                        user.certs1 = 1;
                                        if(UserModule.getUserController().getCurrentUser() != null){
                                            UserModule.getUserController().getCurrentUser().certs1 = 1;
                                        }
                                        statusText.setTextColor(Color.parseColor("#474766"));
                                        certButton.setVisibility(View.VISIBLE);
                                        String statusStr = "";
                                        if(user.isFemale()){
                                            statusStr = "你已申请认证，请尽快提交认证资料";
                                        } else {
                                            statusStr = "你已申请认证，请尽快提交认证资料";
                                        }
                                        statusText.setText(statusStr);
                                        actionText1.setText("提交认证资料");
                                        actionText1.setVisibility(View.VISIBLE);
                                        actionText2.setVisibility(View.GONE);

                                        UserModule.getUserFlow();
                                        UserNavigator.openCertInput(CertCenterActivity.this);
                                    }
                                    @Override
                                    public final void onError(ApiResponse error) {
                                        super.onError(error);
                                        ToastUtils.showShort(error.getMessage());
                                    }
                                    @Override
                                    public final void onFinish() {
                                        onHideLoading();
                                    }
                                };

                                BaseTokenParam tokenParam = new BaseTokenParam();
                                UserModule.getUserManager();
                                UserApi.postCert(tokenParam, apiCallback);
                            } else if (vipProduct != null) {
                                PayModule.obtainFlow();
                                PayNavigator.startPayType(CertCenterActivity.this, vipProduct);
                            }
                        }
                        break;
                    // Certified (2) and under review (3) open a chat with a support contact.
                    // Config is reloaded on every tap so the contact id is current.
                    case 2:
                    case 3:
                        onShowLoading();
                        ConfigCenter.getConfigController().loadConfig(new ConfigCallback<SConfigVO>() {
                            @Override
                            public final void onSuccess(SConfigVO config) {
                                onHideLoading();
                                // Picks the female or male client id and name by the cached user's
                                // gender.
                                if(user.isFemale()){
                                    clientId = config.femaleClient;
                                    clientName = config.femaleClientName;
                                } else {
                                    clientId = config.maleClient;
                                    clientName = config.maleClientName;
                                }
                                SessionHelper.startP2PSession(CertCenterActivity.this, clientId, clientName);
                            }

                            // A config failure only hides the loading view; no chat opens and no
                            // message is shown.
                            @Override
                            public final void onFailed() {
                                onHideLoading();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * The first status load happens here. Later loads come from broadcasts and from a successful
     * application.
     */
    @Override
    protected final void initData(Bundle savedInstanceState) {
        refreshCertStatus();
    }

    /**
     * Loads config, then the current user, and repaints the whole screen from both. The two
     * requests are chained so that configVO is in scope when the user arrives. The loading view is
     * shown once and hidden by whichever callback ends the chain (config onFailed or user
     * onFinish); the pay-info request may hide it again. Without a login it shows a toast and
     * sends no request.
     */
    final void refreshCertStatus() {
        SessionComponents.getSessionController();
        if (SessionAuth.isLoggedIn()) {
            onShowLoading();
            ConfigCenter.getConfigController().loadConfig(new ConfigCallback<SConfigVO>() {
                @Override
                public final void onSuccess(SConfigVO configVO) {
                    UserModule.getUserController().fetchCurrentUser(new ApiCallback<BaseUserVO>() {
                        @Override
                        public final void onSuccess2(BaseUserVO date) {
                            super.onSuccess2(date);
                            // Replaces the cached user, dropping any certs1 value that was set
                            // locally before.
                            user = date;

                            // Gender picks the benefit texts and which of the two flow diagrams is
                            // visible. For men, row 2 keeps its layout text.
                            if(user.isFemale()){
                                wxClient = configVO.wxFemaleClient;
                                findViewById(R.id.ll_cert_te_3).setVisibility(View.VISIBLE);
                                certTe2Value.setText("我们会在保证美感的前提下为你的每张照片打上马赛克");
                                certTe3Value.setText("查看男士用户的照片原图");
                                certTe4Value.setText("与喜欢的男士私聊");

                                contentView.findViewById(R.id.cert_flow_male).setVisibility(View.GONE);
                                contentView.findViewById(R.id.cert_flow_female).setVisibility(View.VISIBLE);
                            } else {
                                wxClient = configVO.wxMaleClient;
                                findViewById(R.id.ll_cert_te_3).setVisibility(View.VISIBLE);
                                certTe3Value.setText("查看女士用户的照片原图");
                                certTe4Value.setText("与喜欢的女士私聊");

                                contentView.findViewById(R.id.cert_flow_male).setVisibility(View.VISIBLE);
                                contentView.findViewById(R.id.cert_flow_female).setVisibility(View.GONE);
                            }
                            userIdText.setText("用户编号：" + user.id);
                            certButton.setBackgroundResource(R.drawable.shape_certs_bg_6);

                            // A permanent refusal overrides the normal status only while certs1 is
                            // 0. The button is hidden, so the not-applied click path cannot be
                            // reached for this user.
                            if(user.alwaysRefuseCert && user.certs1 == 0) {
                                statusText.setText("很遗憾，你的认证没有通过");
                                statusText.setTextColor(Color.parseColor("#FF3B30"));
                                certButton.setVisibility(View.GONE);
                                actionText1.setText("很遗憾，你的认证没有通过");
                                actionText1.setVisibility(View.VISIBLE);
                                actionText2.setVisibility(View.GONE);
                            } else {
                                String statusStr;
                                // Each case sets the status colour, button visibility and label.
                                // Any value other than -1, 1, 2 and 3, including 0, falls to
                                // default.
                                switch (user.certs1) {
                                    // Applied: the label asks for materials, matching the click
                                    // path that opens the input screen.
                                    case 1:
                                        statusText.setTextColor(Color.parseColor("#474766"));
                                        certButton.setVisibility(View.VISIBLE);
                                        if(user.isFemale()){
                                            statusStr = "你已申请认证，请尽快提交认证资料";
                                        } else {
                                            statusStr = "你已申请认证，请尽快提交认证资料";
                                        }
                                        statusText.setText(statusStr);
                                        actionText1.setText("提交认证资料");
                                        actionText1.setVisibility(View.VISIBLE);
                                        actionText2.setVisibility(View.GONE);
                                        break;

                                    // Materials rejected: red status and a resubmit label; a click
                                    // opens the input screen again.
                                    case -1:
                                        statusText.setText("资料不符合要求，请修改后重新提交");
                                        statusText.setTextColor(Color.parseColor("#FF3B30"));
                                        certButton.setVisibility(View.VISIBLE);
                                        actionText1.setText("重新提交资料");
                                        actionText1.setVisibility(View.VISIBLE);
                                        actionText2.setVisibility(View.GONE);
                                        break;

                                    case 2:
                                        statusText.setText("你已是我们的认证会员");
                                        statusText.setTextColor(Color.parseColor("#2ECC71"));
                                        certButton.setVisibility(View.GONE);
                                        break;

                                    // Under review, with a result promised within 24 hours. The
                                    // button is hidden here, as it is for 2.
                                    case 3:
                                        statusText.setText("认证审核中，24小时内有结果");
                                        statusText.setTextColor(Color.parseColor("#474766"));
                                        certButton.setVisibility(View.GONE);
                                        actionText1.setText("咨询认证进度");
                                        actionText1.setVisibility(View.GONE);
                                        actionText2.setVisibility(View.GONE);
                                        break;

                                    // Not applied: women keep the plain apply label. Men get a
                                    // free label, or, when payment is required, the first
                                    // product's title once pay info returns.
                                    default:
                                        statusText.setText("你还没认证");
                                        statusText.setTextColor(Color.parseColor("#474766"));
                                        certButton.setVisibility(View.VISIBLE);
                                        actionText1.setText("申请认证");
                                        actionText1.setVisibility(View.VISIBLE);
                                        actionText2.setVisibility(View.GONE);

                                        if(!user.isFemale()){ // 男士
                                            // certsFree is read from the config field, not from
                                            // the configVO loaded in this refresh.
                                            if(config.certsFree){ // 免费认证
                                                actionText1.setText("申请认证(免费)");
                                                actionText1.setVisibility(View.VISIBLE);
                                                actionText2.setVisibility(View.GONE);
                                            } else {
                                                // Requests the male certification fee list; the
                                                // result fills vipProduct for the click handler.
                                                UserCenterModule.requireController();
                                                ApiCallback apiCallback = new ApiCallback<PayInfoResult>() {
                                                    @Override
                                                    public final void onSuccess2(PayInfoResult date) {
                                                        super.onSuccess2(date);
                                                        PayInfoResult res = date;
                                                        // A null result or an empty list leaves vipProduct
                                                        // and the label unchanged. Example: payInfos [A, B]
                                                        // makes A the product, sets A.payForWhat to 1 and
                                                        // shows A.title as the label.
                                                        if (res != null
                                                                && res.payInfos != null
                                                                && res.payInfos.size() > 0) {
                                                            vipProduct = res.payInfos.get(0);
                                                            // The value 1 marks the purchase as the
                                                            // certification fee. onActionReceived acts only on
                                                            // PAY_RESULT_WHAT 1, while PayInfoAdapter tags its
                                                            // items 2.
                                                            vipProduct.payForWhat = 1;
                                                            // If certs1 became 1 before this reply arrived, the
                                                            // applied label already shown is not overwritten.
                                                            if(user.certs1 != 1){
                                                                actionText1.setText(res.payInfos.get(0).title);
                                                                actionText1.setVisibility(View.VISIBLE);
                                                                actionText2.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public final void onError(ApiResponse error) {
                                                        super.onError(error);
                                                        ToastUtils.showShort(error.getMessage());
                                                    }

                                                    @Override
                                                    public final void onFinish() {
                                                        onHideLoading();
                                                    }
                                                };
                                                BaseTokenParam tokenParam = new BaseTokenParam();
                                                // Sent with ApiClient.delete to malePayInfoUrl from
                                                // the module's ApiUrls, and parsed into
                                                // PayInfoResult.
                                                ApiClient.delete(UserCenterModule.requireManager().malePayInfoUrl, tokenParam,
                                                        PayInfoResult.class, apiCallback);
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                        @Override
                        public final void onError(ApiResponse error) {
                            super.onError(error);
                            ToastUtils.showShort(error.getMessage());
                        }

                        // Hides the loading view shown at the start of the refresh, whether or not
                        // the user loaded.
                        @Override
                        public final void onFinish() {
                            onHideLoading();
                        }
                    });
                }
                // A config failure ends the chain before the user is fetched, so the screen keeps
                // its previous state.
                @Override
                public final void onFailed() {
                    onHideLoading();
                }
            });
        } else{
            // Nothing is loaded here, so user and the button behaviour stay as they were.
            ToastUtils.showShort("请登录后再试");
        }
    }

    /**
     * Broadcast actions this screen subscribes to; onActionReceived handles both.
     */
    @Override
    protected final String[] getActions() {
        return new String[]{ PayResultActions.ACTION_PAY_SUCCESS, UserBroadcastKeys.ACTION_CERT_CHANGE};
    }

    @Override
    protected final void onActionReceived(String action, Intent intent) {
        if(PayResultActions.ACTION_PAY_SUCCESS.equals(intent.getAction())){
            // PAY_RESULT_WHAT defaults to 0 when absent, so only an explicit 1 (the certification
            // fee) counts. Other successful payments are ignored here and not passed to super.
            int payForWhat = intent.getIntExtra("PAY_RESULT_WHAT", 0);
            if (payForWhat == 1) {
                user.certs1 = 1;
                refreshCertStatus();
                if(UserModule.getUserController().getCurrentUser() != null){
                    UserModule.getUserController().getCurrentUser().certs1 = 1;
                }
            }
        } else if(UserBroadcastKeys.ACTION_CERT_CHANGE.equalsIgnoreCase(intent.getAction())){
            refreshCertStatus();
        } else{
            // Any other action goes to the base class.
            super.onActionReceived(action, intent);
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_cert_center;
    }
}
