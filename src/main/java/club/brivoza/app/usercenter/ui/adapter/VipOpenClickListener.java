/*
 * Click listener for a VIP row's open button: it reports each click to VdsAgent, then asks the
 * adapter to open the product it was created with.
 */
package club.brivoza.app.usercenter.ui.adapter;

import android.view.View;

import club.brivoza.app.pay.model.entity.SProductItemVO;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class VipOpenClickListener implements View.OnClickListener {
    /**
     * Fixed when the listener is created, so a tap opens the product bound at that time.
     */
    private final SProductItemVO product;
    private final VipCenterAdapter adapter;

    VipOpenClickListener(VipCenterAdapter adapter, SProductItemVO product) {
        this.adapter = adapter;
        this.product = product;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        adapter.openProduct(product, v);
    }
}
