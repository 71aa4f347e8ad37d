/*
 * Starts the pay screens: showPayType creates an order for a product and then hands it on to the
 * pay-type step, while the other two methods only launch the sugar pay and sugar centre
 * activities.
 */
package club.brivoza.app.pay;

import android.content.Context;
import android.content.Intent;

import club.brivoza.app.pay.model.entity.SProductItemVO;
import club.brivoza.app.pay.model.entity.SugarPayParam;
import club.brivoza.app.pay.model.result.OrderResult;
import club.brivoza.app.pay.ui.activity.SugarCenterActivity;
import club.brivoza.app.pay.ui.activity.SugarPayActivity;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;

public class PayFlow {
    public static final String PAY_RESULT_WHAT = "PAY_RESULT_WHAT";

    /**
     * PayTypeActivity pays an order (an OrderResult under INTENT_PAY_RECORD), so the chosen product's
     * order is made first, as the candy centre's VipCenterAdapter does, and then the pay-type screen opens.
     */
    public void showPayType(Context context, SProductItemVO record) {
        // Both the controller that creates the order and the flow that takes the next step come
        // from PayServiceHolder, not from this object.
        PayServiceHolder.getPayController().payProduct(record, new ApiCallback<OrderResult>() {
            @Override
            public void onSuccess(OrderResult orderResult) {
                // Copies the product's purpose and price onto the order before the pay-type step;
                // record and context stay held by the callback until the request finishes.
                orderResult._payForWhat = record.payForWhat;
                orderResult._price = record.price;
                PayServiceHolder.getPayFlow().openPayType(context, orderResult, true);
            }

            @Override
            public void onFailed(APIStatus status) {
                // On failure no screen opens; the user only sees the status message.
                ToastUtils.showShort(status.getMessage());
            }
        });
    }

    public void showSugarPay(Context context, SugarPayParam param) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so context is expected to be an Activity.
        Intent intent = new Intent(context, SugarPayActivity.class);
        intent.putExtra("EXTRA_DATA", param);
        context.startActivity(intent);
    }

    public void enterSugarCenter(Context context) {
        Intent intent = new Intent(context, SugarCenterActivity.class);
        context.startActivity(intent);
    }
}
