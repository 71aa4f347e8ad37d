/*
 * Shows a dialog-styled payment screen, reusing the candy payment layout, that spends candies on a
 * sweet action. newInstance passes an SBuySweetPreVO and the action. initData shows the price and
 * then, under a progress indicator, calls refreshSweetInfo, which loads the balance and then the
 * current sweet value for the title. The pay button parses the balance label and either posts the
 * cost or opens the recharge dialog. A PAY_SUCCESS broadcast reloads the balance while the screen
 * is open.
 */
package club.brivoza.app.pay.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.config.model.entity.EnumSweetActions;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.pay.common.PayBroadcastActions;
import club.brivoza.app.pay.model.entity.SBuySweetPreVO;
import club.brivoza.app.pay.model.entity.SCostMybVO;
import club.brivoza.app.pay.model.request.PostMybCostParam;
import club.brivoza.app.ui.activity.BaseDialogActivity;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.SMySweetVO;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SweetPayActivity extends BaseDialogActivity implements View.OnClickListener {

    /**
     * Extra keys written by newInstance and read back in initData.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String SWEET_ACTION = "SWEET_ACTION";

    TextView priceView;
    TextView balanceView;
    TextView titleView;

    /**
     * Both come from the Intent. sweetPreVo supplies the product id, count and unit price, and
     * sweetAction selects the usage count shown in the title.
     */
    SBuySweetPreVO sweetPreVo;
    EnumSweetActions sweetAction;

    public static void newInstance(Activity activity, SBuySweetPreVO sBuySweetPreVO, EnumSweetActions sweetAction) {
        Intent intent = new Intent(activity, SweetPayActivity.class);
        intent.putExtra(EXTRA_DATA, sBuySweetPreVO);
        intent.putExtra(SWEET_ACTION, sweetAction);
        activity.startActivity(intent);
        // Opens without a transition; finish supplies the exit fade.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int provideLayoutResId() {
        // Same layout as the candy payment screen, so initView hides the name row it contains.
        return R.layout.activity_sugar_pay;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        balanceView = findViewById(R.id.myb_my);
        priceView = findViewById(R.id.myb_price);
        titleView = findViewById(R.id.tv_sugar_pay_title);
        View layName = findViewById(R.id.lay_name);
        layName.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(layName, View.GONE);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.myb_recharge).setOnClickListener(this);
        findViewById(R.id.btn_myb_pay).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        sweetPreVo = (SBuySweetPreVO) getIntent().getSerializableExtra(EXTRA_DATA);
        sweetAction = (EnumSweetActions) getIntent().getSerializableExtra(SWEET_ACTION);
        if (sweetPreVo != null) {
            // The price is count times unit price: needProductCount 3 and productPrice 10 show
            // "30".
            priceView.setText(String.valueOf(sweetPreVo.needProductCount * sweetPreVo.productPrice));
        }
        // This progress indicator is hidden only when the sweet-value query inside
        // refreshSweetInfo returns.
        showProgress();
        refreshSweetInfo();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.myb_recharge:
                PayServiceHolder.getPayFlow().openSugarCenter(getActivity());
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_myb_pay:
                // Same balance gate as the candy screen. The label text is parsed, and an empty or
                // non-numeric label counts as 0 and opens the recharge dialog instead of paying.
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
                break;
            default:
                break;
        }
    }

    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{
                PayBroadcastActions.PAY_SUCCESS
        };
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Any other action is handed to the base class.
        if (PayBroadcastActions.PAY_SUCCESS.equals(intent.getAction())) {
            refreshBalance();
        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }

    /**
     * Chains two requests: refreshUser must return a user before queryMySweet runs, so the title
     * is set only after the balance is shown. A request failure or a null user closes the screen
     * after a toast.
     */
    private void refreshSweetInfo() {
        UserModule.sharedController().refreshUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO result) {
                super.onSuccess(result);
                if (result != null) {
                    balanceView.setText(result.myb);
                    UserModule.sharedController().queryMySweet(new ApiCallback<SMySweetVO>() {
                        @Override
                        public void onSuccess(SMySweetVO result) {
                            super.onSuccess(result);
                            // The title's two placeholders get the current sweet value and the
                            // usage count the moment controller returns for sweetAction.
                            titleView.setText(String.format("甜蜜值从%s提升到%s需消耗糖果", result.mySweet, MomentComponent.getMomentController().getUsageCount(sweetAction)));
                            hideProgress();
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            super.onFailed(status);
                            ToastUtils.showShort(status.getMessage());
                            hideProgress();
                            finish();
                        }
                    });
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

    /**
     * Lighter reload used for broadcasts. It only updates the balance label, and on failure it
     * shows a toast without closing the screen.
     */
    private void refreshBalance() {
        UserModule.sharedController().refreshUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO result) {
                super.onSuccess(result);
                if (result != null) {
                    balanceView.setText(result.myb);
                } else {
                    ToastUtils.showShort("获取余额失败，请重试");
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                ToastUtils.showShort("获取余额失败，请重试");
            }
        });
    }

    // 调支付接口
    private void pay() {
        // Without a pre-buy object no request can be built, so the screen closes after a toast.
        if (sweetPreVo != null) {
            showProgress();
            PostMybCostParam param = new PostMybCostParam();
            param.productId = sweetPreVo.productId;
            // productCount takes text, hence the concatenation with an empty string.
            param.productCount = sweetPreVo.needProductCount + "";

            ApiCallback mApiCallback = new ApiCallback<SCostMybVO>() {
                @Override
                public void onSuccess(SCostMybVO result) {
                    super.onSuccess(result);
                    ToastUtils.showShort(result.content);
                    // On success, Broadcast_UPDATE_SWEET is sent for its listeners, and
                    // refreshUser runs with an empty callback, so its result is not used here.
                    LocalBroadcasts.sendIntent(new Intent("Broadcast_UPDATE_SWEET"));
                    UserModule.sharedController().refreshUser(new ApiCallback<BaseUserVO>());
                    hideProgress();
                    finish();
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                    // The not-enough-money code shows the recharge dialog, and other errors show
                    // the server message. The screen stays open in both cases.
                    if ("account.money.not.enough".equals(status.getMsgCode())) {
                        showRechargeDialog();
                    } else {
                        ToastUtils.showShort(status.getMessage());
                    }
                    hideProgress();
                }
            };
            PayServiceHolder.getPayController().postMybCost(param, mApiCallback);
        } else {
            ToastUtils.showShort("支付参数出错，请重试");
            finish();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // The exit fades with alpha_exit, in contrast to the instant open.
        overridePendingTransition(0, R.anim.alpha_exit);
    }

    // 你的糖果数量不足
    public void showRechargeDialog() {
        DialogUtils.showConfirmDialog(getActivity(),
                "提示",
                "抱歉，你的糖果数量不足",
                "充值糖果", "取消", (type) -> {
                    // Only the MIDDLE result opens the sugar center.
                    if (type == EnumConfirmDialogButton.MIDDLE) {
                        PayServiceHolder.getPayFlow().openSugarCenter(getActivity());
                    }
                });
    }

}
