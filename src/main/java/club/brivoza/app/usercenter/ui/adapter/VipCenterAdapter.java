/*
 * Lists VIP products, one row per SProductItemVO showing its title, extra text and price on the
 * open button. A tap on that button goes through VipOpenClickListener to openProduct, which marks
 * the product as payment kind 2, shows a loading dialog and asks the pay controller to order it.
 * On success the order result gets the product's payment kind and price and goes to the pay flow
 * to pick a payment type; on failure the status message is shown. Both paths dismiss the loading
 * dialog.
 */
package club.brivoza.app.usercenter.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.BaseItemAdapter;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.pay.model.entity.SProductItemVO;
import club.brivoza.app.pay.model.result.OrderResult;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.custom.LoadingHelper;
import com.chad.library.adapter.base.BaseViewHolder;

public class VipCenterAdapter extends BaseItemAdapter<SProductItemVO, BaseViewHolder> {

    public VipCenterAdapter() {
        super(R.layout.adapter_vip_center);
    }

    @Override
    protected void convert(BaseViewHolder helper, SProductItemVO item) {
        TextView vipTitle = helper.getView(R.id.vip_title);
        vipTitle.setText(item.title);
        TextView vipExtra = helper.getView(R.id.vip_extra);
        vipExtra.setText(item.extra);
        TextView vipOpen = helper.getView(R.id.vip_open);
        vipOpen.setText(item.price);
        // A fresh listener bound to this row's product is set on each convert, so a reused row
        // opens the product it now shows.
        helper.getView(R.id.vip_open).setOnClickListener(new VipOpenClickListener(this, item));
    }

    final void openProduct(SProductItemVO data, View view) {
        // Written onto the shared product object before the order is requested, so it stays on the
        // item and is later copied onto the order result.
        data.payForWhat = 2;
        Context context = view.getContext();
        LoadingHelper.getInstance().show(context);
        // typed, so that the answer is read as the OrderResult it is (a raw callback reads it as nothing)
        PayServiceHolder.getPayController().payProduct(data, new ApiCallback<OrderResult>() {
            @Override
            public void onSuccess(OrderResult orderResult) {
                handleOrderResult(orderResult);
            }

            @Override
            public void onFailed(APIStatus status) {
                ToastUtils.showShort(status.getMessage());
                LoadingHelper.getInstance().dismiss(context);
            }

            public void handleOrderResult(OrderResult orderResult) {
                // The loading dialog closes before the payment type screen opens.
                LoadingHelper.getInstance().dismiss(context);
                orderResult._payForWhat = data.payForWhat;
                orderResult._price = data.price;
                PayServiceHolder.getPayFlow().openPayType(context, orderResult, false);
            }

        });
    }
}
