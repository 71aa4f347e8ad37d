/*
 * Binds each SProductItemVO row of the VIP list to its title, extra and price texts. The price
 * button opens the payment-type chooser from PayCreator's app flow for that item.
 */
package club.brivoza.app.usercenter.ui.adapter;

import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.CommonBaseAdapter;
import club.brivoza.app.pay.PayCreator;
import club.brivoza.app.pay.model.entity.SProductItemVO;

import com.chad.library.adapter.base.BaseViewHolder;

public final class PayInfoAdapter extends CommonBaseAdapter {
    public PayInfoAdapter() {
        super(R.layout.adapter_vip_center);
    }

    @Override
    protected final void convert(BaseViewHolder dollars, Object object) {
        // Each item must be an SProductItemVO; any other type fails this cast.
        SProductItemVO item = (SProductItemVO)object;
        ((TextView)dollars.getView(R.id.vip_title)).setText(item.title);
        ((TextView)dollars.getView(R.id.vip_extra)).setText(item.extra);
        ((TextView)dollars.getView(R.id.vip_open)).setText(item.price);
        dollars.getView(R.id.vip_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // 2 tags the purchase; CertCenterActivity reacts only to payments tagged 1, so
                // these do not change certification state there.
                item.payForWhat = 2;
                PayCreator.getAppFlow().showPayType(v.getContext(), item);
            }
        });
    }
}
