/*
 * Shows the price of a paid certification and lets the user buy it. initData calls loadCertCost,
 * which stores the server's cost object in certCost and renders it through showCertCost. The pay
 * button acts only after certCost is loaded and not yet marked paid. pay() orders the product,
 * fills in the display price and hands the order to the shared payment flow. When the payment
 * success broadcast arrives, onReceiveBroadcast submits the paid order for certification, opens
 * the result screen and closes this one.
 */
package club.brivoza.app.user.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.EventConstants;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.pay.common.PayBroadcastActions;
import club.brivoza.app.pay.model.entity.SProductItemVO;
import club.brivoza.app.pay.model.result.OrderResult;
import club.brivoza.app.pay.model.result.SMaleRichCertCostMybVO;
import club.brivoza.app.user.UserBroadcasts;
import club.brivoza.app.usercenter.model.entity.BadgeEnum;
import club.brivoza.app.usercenter.ui.activity.CertResultActivity;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;

import io.reactivex.functions.Consumer;

public class CertPayActivity extends AppBaseActivity {

    public static final int CERTPAYREQUEST=1024;
    public static final String DATA="data";

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_cert_pay;
    }

    TextView sugarTipView;
    TextView payNumView;
    TextView certNoticeView;
    TextView statusView;

    /**
     * Cost data from the last successful loadCertCost; it stays null until then, and both the
     * click handler and pay() read it, so pay() must not run before it is set.
     */
    private SMaleRichCertCostMybVO certCost;

    @Override
    protected void initView(Bundle savedInstanceState) {
        sugarTipView = (TextView) findViewById(R.id.tv_notice2);
        SpannableStringBuilder spannableString =
                new SpannableStringBuilder("SUGAR强烈建议您使用免费的证明方式，没必要破费。");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.cart_center_color11));
        // Offsets 5 to 19 (end exclusive) are character indices into the literal above, so editing
        // that text means moving them; the color span and the bold span share the same range.
        spannableString.setSpan(colorSpan, 5, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(styleSpan, 5, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sugarTipView.setText(spannableString);
        payNumView = (TextView) findViewById(R.id.tv_pay_num);
        certNoticeView = (TextView) findViewById(R.id.tvNotice);
        statusView = (TextView) findViewById(R.id.tvStatus);

        findViewById(R.id.lay_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until the cost has loaded and while isPayCertStatus is true,
                // which showCertCost treats as already paid by switching the background and hiding
                // the price.
                if (certCost !=null && !certCost.isPayCertStatus()) {
                    pay();
                }
            }
        });

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("");
        }
        loadCertCost();
    }

    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{PayBroadcastActions.PAY_SUCCESS};
    }

    void loadCertCost() {
        // On failure only a toast appears; certCost stays null, so the pay button keeps doing
        // nothing.
        PayServiceHolder.getPayController().requestRichCertInfo(new ApiCallback<SMaleRichCertCostMybVO>() {
            @Override
            public void onSuccess(SMaleRichCertCostMybVO result) {
                handleCertCost(result);
            }

            public void handleCertCost(SMaleRichCertCostMybVO certCost) {
                // The base callback's success handling runs first; showCertCost is then given the
                // stored field, so pay() later reads the same object that was shown.
                super.onSuccess(certCost);
                CertPayActivity.this.certCost = certCost;
                showCertCost(CertPayActivity.this.certCost);
            }

            @Override
            public void onFailed(APIStatus error) {
                super.onFailed(error);
                ToastUtils.showShort(error.getMessage());
            }
        });
    }

    void showCertCost(SMaleRichCertCostMybVO certCost) {
        if (certCost != null) {
            certNoticeView.setText("1. 视为财富过关，无需上传其他资料，将直接通过认证；\n2. 立即获赠糖果" + certCost.getSugarCount() + "");
            // Concatenating with an empty string yields a String whatever type getMyb returns, so
            // setText(CharSequence) is chosen rather than the int resource-id overload.
            payNumView.setText(certCost.getMyb() + "");
            // The two backgrounds mark paid versus unpaid, and the price is hidden once paid.
            if (certCost.isPayCertStatus()){
                findViewById(R.id.lay_pay).setBackgroundResource(R.drawable.shape_bg_805856d6_rounded_4dp);

                statusView.setText("");
                payNumView.setVisibility(View.GONE);
            }else {
                findViewById(R.id.lay_pay).setBackgroundResource(R.drawable.shape_bg_ff5856d6_rounded_4dp);

                statusView.setText("");
                payNumView.setVisibility(View.VISIBLE);
            }
        }
    }

    void pay() {
        showProgress();
        // Only the product id from the loaded cost goes into the order request.
        SProductItemVO productItemVO = new SProductItemVO();
        productItemVO.productId = certCost.getProductId();
        // The click is tracked before the request is sent, so it is counted even when the order
        // fails.
        GrowingTracker.newEventBuilder(EventConstants.CERT_PAY_CLICK).track2();

        PayServiceHolder.getPayController().payProduct(productItemVO, new ApiCallback<OrderResult>() {
            @Override
            public void onSuccess(OrderResult result) {
                handleOrder(result);
            }

            public void handleOrder(OrderResult orderResult) {
                hideProgress();
                // The price shown by the payment flow is built here from the cost amount with a
                // yuan sign, e.g. an amount of 30 gives "￥30".
                orderResult._price = "￥" + certCost.getMyb();
                PayServiceHolder.getPayFlow().openPayType(getActivity(), orderResult, false);
                // This broadcast goes out as soon as the payment screen opens, before any payment
                // success arrives.
                LocalBroadcasts.sendAction(UserBroadcasts.BROADCAST_CERT_CHANGE);
            }

            @Override
            public void onFailed(APIStatus error) {
                ToastUtils.showShort(error.getMessage());
                // Progress is cleared on this path and in handleOrder, so both outcomes remove it.
                hideProgress();
            }
        });
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent data) {
        if (PayBroadcastActions.PAY_SUCCESS.equals(data.getAction())) {
            OrderResult orderResult = null;
            // The order is read from the PAY_DATA extra; if it is missing or null, orderResult
            // stays null and nothing further happens.
            if (data.hasExtra(PayBroadcastActions.PAY_DATA)) {
                if (data.getSerializableExtra(PayBroadcastActions.PAY_DATA) != null) {
                    orderResult = (OrderResult) data.getSerializableExtra(PayBroadcastActions.PAY_DATA);
                }
            }
            if (orderResult != null) {
                //已付费的
                PayServiceHolder.getPayController().payOrderWithRichCert(orderResult, new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        SMaleRichCertCostMybVO certCost = (SMaleRichCertCostMybVO) result;
                        handleCertPaid(certCost);
                    }

                    public void handleCertPaid(SMaleRichCertCostMybVO certCost) {
                        CertResultActivity.Companion.start(CertPayActivity.this, BadgeEnum.richProve, true, true, true);
                        // Finishing here keeps the user from returning to a pay screen for a
                        // certification already completed.
                        finish();
                    }
                    @Override
                    public void onFailed(APIStatus error) {
                        super.onFailed(error);
                        ToastUtils.showShort(error.getMessage());
                    }
                });

            }
        } else if (PayBroadcastActions.PAY_FAIL.equals(action)) {
            // Whatever button value accept receives, it re-clicks the pay layout, so a retry
            // passes through the same guard as a normal click.
            DialogUtils.showConfirmDialog(getActivity(), "", "", new Consumer<EnumConfirmDialogButton>() {
                @Override
                public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {
                    mRootView.findViewById(R.id.lay_pay).performClick();
                }
            });
        }
    }


}
