/*
 * Certification screen that shows the logged-in user's state and drives one action button from it.
 * initData loads the config, then the cached user, and draws labels by gender and the certs1 code
 * (0 not applied, 1 applied, 2 certified, -1 failed); for men it also loads cert payment items and
 * keeps the first. The click handler reads the baseUser, productItemVO and weixin fields that
 * initData fills, so taps before those loads finish do little. A female apply or a male cert
 * payment moves both the local and the cached user to code 1 and redraws through setCertedView.
 */
package club.brivoza.app.male.ui.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.constants.PermissionKey;
import club.brivoza.app.config.ConfigCreator;
import club.brivoza.app.config.IConfigCallback;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.male.MaleCreator;
import club.brivoza.app.male.model.result.PayInfoResult;
import club.brivoza.app.pay.PayCreator;
import club.brivoza.app.pay.common.PayActionConstants;
import club.brivoza.app.pay.model.entity.SProductItemVO;
import club.brivoza.app.session.SessionCreator;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.ToastUtils;
import com.obvatra.nim.session.SessionHelper;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class CertCenterActivity extends AppBaseActivity {

    String btn1Text, btn2Text;

    View btn_cert;

    /**
     * Set only once the cached user loads; the cert button returns early while it is null.
     */
    BaseUserVO baseUser;

    /**
     * Contact ID that is shown on the button and copied; initData picks the female or male value
     * from the config.
     */
    String weixin = "";

    TextView cert_statue, cert_user, cert_btn_text1, cert_btn_text2, ll_cert_te_1_val, ll_cert_te_2_val, ll_cert_te_4_val;

    /**
     * First cert payment item for men, tagged with payForWhat = 1 so the pay-success broadcast can
     * be matched to it. It stays null when the list is empty or the request fails, and then a male
     * tap in state 0 does nothing.
     */
    SProductItemVO productItemVO;

    /**
     * IM account of the customer-service contact, set by goCustomerService just before startIM
     * reads it.
     */
    private String imId;
    /**
     * Static, so shared by all instances; used only to post the delayed chat launch.
     */
    private static Handler handler = new Handler();

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_cert_center;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        btn_cert = findViewById(R.id.btn_cert);
        cert_statue = findViewById(R.id.cert_statue);
        cert_user = findViewById(R.id.cert_user);
        cert_btn_text1 = findViewById(R.id.cert_btn_text1);
        cert_btn_text2 = findViewById(R.id.cert_btn_text2);

        ll_cert_te_1_val = findViewById(R.id.ll_cert_te_1_val);
        ll_cert_te_2_val = findViewById(R.id.ll_cert_te_2_val);
        ll_cert_te_4_val = findViewById(R.id.ll_cert_te_4_val);

    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Dispatch by gender and certs1: in state 0 women apply directly and men open the pay-type
        // chooser with the stored product; -1 opens customer-service chat for both; other codes
        // copy the contact ID. initData hides the button in state 2, so in practice only state 1
        // reaches the copy branch.
        findViewById(R.id.btn_cert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 用户数据未加载时不处理
                if (baseUser == null) {
                    return;
                }
                if (baseUser.isFemale()) {
                    if (baseUser.certs1 == 0) {//申请认证
                        doFemaleApply();
                    } else if (baseUser.certs1 == -1) {//失败，联系客服
                        goCustomerService();
                    } else {//复制微信
                        copyWX();
                    }
                } else {
                    if (baseUser.certs1 == 0) {//申请认证
                        // Payment info may not have loaded yet; the tap is ignored instead of
                        // starting a payment without a product.
                        if (productItemVO != null) {
                            PayCreator.getAppFlow().showPayType(getActivity(), productItemVO);
                        }
                    } else if (baseUser.certs1 == -1) {//失败，联系客服
                        goCustomerService();
                    } else {//复制微信
                        copyWX();
                    }
                }

            }
        });
    }

    /**
     * Women apply without payment. On success the view, baseUser and the cached user all move to
     * state 1, so later readers agree without a reload; a null from peekCacheUser just skips the
     * cache update.
     */
    private void doFemaleApply() {
        showProgress();
        MaleCreator.getAppController().postCertSelf(new APICallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                setCertedView();
                ToastUtils.showShort("申请认证成功");
                baseUser.certs1 = 1;
                if (UserCreator.getAppController().peekCacheUser() != null) {
                    UserCreator.getAppController().peekCacheUser().certs1 = 1;
                }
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

    /**
     * Loads are nested: config first, the cached user inside its success, then payment items for
     * men inside that, each needing the previous data. Without a login only a toast is shown and
     * nothing is drawn.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

        if (SessionCreator.getAppController().isLogin()) {
            showProgress();
            ConfigCreator.getAppController().getConfig(new IConfigCallback<SConfigVO>() {
                @Override
                public void success(final SConfigVO configData) {
                    UserCreator.getAppController().getCacheUser(new APICallback() {
                        @Override
                        public void onSuccess(Object data) {
                            super.onSuccess(data);
                            baseUser = (BaseUserVO) data;

                            // Women get the female contact ID, hide row 3 and get their own texts
                            // for rows 1, 2 and 4; men show row 3 and keep the layout's texts.
                            if (baseUser.isFemale()) {
                                weixin = configData.wxFemaleClient;
                                findViewById(R.id.ll_cert_te_3).setVisibility(View.GONE);

                                ll_cert_te_1_val.setText("显示在男士俱乐部，让男士们可以主动找到你");
                                ll_cert_te_2_val.setText("我们会在保证美感的前提下为你的每张照片打上马赛克");
                                ll_cert_te_4_val.setText("与喜欢的男士私聊");

                            } else {
                                weixin = configData.wxMaleClient;
                                findViewById(R.id.ll_cert_te_3).setVisibility(View.VISIBLE);

                            }

                            cert_user.setText("用户编号：" + baseUser.id);
                            // Reset to the default background before branching, because only the
                            // failure branch swaps in shape_certs_bg_7.
                            btn_cert.setBackgroundResource(R.drawable.shape_certs_bg_6);
                            // Code 1 shows the contact line and second text, 2 hides the button,
                            // -1 shows the failure prompt, and any other value, unknown codes
                            // included, is drawn as not applied.
                            if (baseUser.certs1 == 1) {//已申请认证 1
                                cert_statue.setText("你已申请认证，请添加客服微信");
                                cert_statue.setTextColor(Color.parseColor("#474766"));
                                btn_cert.setVisibility(View.VISIBLE);
                                cert_btn_text1.setText("客服微信：" + weixin);
                                cert_btn_text2.setVisibility(View.VISIBLE);
                            } else if (baseUser.certs1 == 2) {//认证成功   2
                                cert_statue.setText("你已是我们的认证会员");
                                cert_statue.setTextColor(Color.parseColor("#2ECC71"));
                                btn_cert.setVisibility(View.GONE);
                            } else if (baseUser.certs1 == -1) {//认证失败    -1
                                cert_statue.setText("认证失败");
                                cert_statue.setTextColor(Color.parseColor("#FF3B30"));
                                btn_cert.setVisibility(View.VISIBLE);
                                btn_cert.setBackgroundResource(R.drawable.shape_certs_bg_7);
                                cert_btn_text1.setText("认证失败，请联系客服");
                                cert_btn_text2.setVisibility(View.GONE);

                            } else {                      //申请认证  0
                                cert_statue.setText("你还没认证");
                                cert_statue.setTextColor(Color.parseColor("#474766"));
                                btn_cert.setVisibility(View.VISIBLE);
                                cert_btn_text1.setText("申请认证");
                                cert_btn_text2.setVisibility(View.GONE);
                            }
                            // Gender also picks which of the two flow panels is visible.
                            if (baseUser.isFemale()) {//女性
                                mRootView.findViewById(R.id.cert_flow_male).setVisibility(View.GONE);
                                mRootView.findViewById(R.id.cert_flow_female).setVisibility(View.VISIBLE);
                            } else {//男性，获取认证支付信息
                                mRootView.findViewById(R.id.cert_flow_male).setVisibility(View.VISIBLE);
                                mRootView.findViewById(R.id.cert_flow_female).setVisibility(View.GONE);

                                // Only men fetch cert payment items; this result can arrive after
                                // the state above is already drawn.
                                MaleCreator.getAppController().getCertPayinfos(new APICallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        super.onSuccess(data);
                                        PayInfoResult result = (PayInfoResult) data;
                                        // Only the first item is used. With two items, item 0
                                        // becomes productItemVO and may label the button, while
                                        // item 1 is ignored.
                                        if (result != null && result.payInfos != null && result.payInfos.size() > 0) {
                                            productItemVO = result.payInfos.get(0);
                                            productItemVO.payForWhat = 1;

                                            // States 1 and -1 keep their contact or failure text;
                                            // in state 0 the product title replaces the apply
                                            // text, and in state 2 the button is hidden anyway.
                                            if (baseUser.certs1 != 1 && baseUser.certs1 != -1) {//非已申请及失败状态时显示支付项标题
                                                cert_btn_text1.setText(result.payInfos.get(0).title);
                                                cert_btn_text2.setVisibility(View.GONE);
                                            }
                                        }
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

                // A config failure only hides progress; baseUser stays null, so the cert button
                // ignores taps.
                @Override
                public void error() {
                    hideProgress();
                }
            });
        } else {
            ToastUtils.showShort("请登录后再试");
        }
    }

    /**
     * Subscribes only to the pay-success action handled in onReceiveBroadcast.
     */
    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{PayActionConstants.PAY_SUCCESS};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Other actions go to the base class. A PAY_RESULT_WHAT of 1 matches the payForWhat set on
        // the cert product and moves to state 1 as a female apply does; any other value, including
        // the default 0 when the extra is absent, is ignored here.
        if (PayActionConstants.PAY_SUCCESS.equals(intent.getAction())) {
            int payForWhat = intent.getIntExtra("PAY_RESULT_WHAT", 0);
            if (payForWhat == 1) {
                setCertedView();
                baseUser.certs1 = 1;
                if (UserCreator.getAppController().peekCacheUser() != null) {
                    UserCreator.getAppController().peekCacheUser().certs1 = 1;
                }
            }
        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }

    /**
     * Copies the contact ID as plain text and echoes it in a toast.
     */
    private void copyWX() {
        ClipboardManager mClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text", weixin);
        mClipboardManager.setPrimaryClip(mClipData);
        ToastUtils.showShort("微信号【" + weixin + "】已复制到剪贴板");
    }

    /**
     * Draws the applied state, matching the certs1 == 1 branch of initData; reused after an apply
     * and after a payment.
     */
    private void setCertedView() {
        cert_statue.setText("你已申请认证，请添加客服微信");
        cert_statue.setTextColor(Color.parseColor("#474766"));
        btn_cert.setVisibility(View.VISIBLE);
        cert_btn_text1.setText("客服微信：" + weixin);
        cert_btn_text2.setVisibility(View.VISIBLE);
    }

    /**
     * Requests location, microphone and camera permissions, showing the library's rationale dialog
     * when asked, then opens a one-to-one chat with imId after 100 ms. A denial runs the empty
     * onFailed, so nothing opens.
     */
    private void startIM() {
        PermissionListener listener = new PermissionListener() {

            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SessionHelper.startP2PSession(getActivity(), imId, "糖果客服");
                    }
                }, 100);
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

            }
        };

        AndPermission.with(getActivity())
                .requestCode(PermissionKey.REQUEST_CODE_IM)
                .permission(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA)
                .callback(listener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(getActivity(), rationale).show();
                    }
                })
                .start();
    }

    /**
     * Reloads the config at tap time to pick the female or male customer-service IM account, then
     * starts the permission and chat flow; a config error only hides progress.
     */
    private void goCustomerService() {
        showProgress();
        ConfigCreator.getAppController().getConfig(new IConfigCallback<SConfigVO>() {
            @Override
            public void success(SConfigVO data) {
                hideProgress();
                if (baseUser.isFemale()) {
                    imId = data.femaleClient;
                } else {
                    imId = data.maleClient;
                }
                startIM();
            }

            @Override
            public void error() {
                hideProgress();
            }
        });
    }
}
