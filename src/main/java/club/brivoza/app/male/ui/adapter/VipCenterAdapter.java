/*
 * Binds each SProductItemVO to an adapter_vip_center row, showing its title, extra text and price,
 * and turns the price view into a buy button. Tapping it tags the item's payForWhat and hands the
 * item, with the view's context, to the pay flow from PayCreator.
 */
package club.brivoza.app.male.ui.adapter;

import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.pay.PayCreator;
import club.brivoza.app.pay.model.entity.SProductItemVO;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class VipCenterAdapter extends BaseQuickAdapter<SProductItemVO, BaseViewHolder> {

    public VipCenterAdapter() {
        super(R.layout.adapter_vip_center);
    }

    @Override
    protected void convert(BaseViewHolder helper, final SProductItemVO item) {
        ((TextView) helper.getView(R.id.vip_title)).setText(item.title);
        ((TextView) helper.getView(R.id.vip_extra)).setText(item.extra);
        ((TextView) helper.getView(R.id.vip_open)).setText(item.price);

        // A new listener is set on every bind, so a recycled row always pays for the item it
        // currently shows.
        helper.getView(R.id.vip_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 2: paying for a VIP membership
                item.payForWhat = 2;

                PayCreator.getAppFlow().showPayType(view.getContext(), item);
            }
        });
    }
}
