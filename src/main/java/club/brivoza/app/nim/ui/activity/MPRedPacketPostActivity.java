/*
 * Extends the red packet posting screen so that the post finishes once payment completes, driven
 * by pay result broadcasts. On a success broadcast whose PAY_RESULT_WHAT is 3 and that carries an
 * OrderResult, the order goes to payOrderWithRedPacket. When that call succeeds, the title and
 * order number are passed to the callback and the screen closes. On a failure broadcast with the
 * same value, a confirm dialog offers to run the post button again. Broadcasts with any other
 * PAY_RESULT_WHAT are handled by the base class alone.
 */
package club.brivoza.app.nim.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;

import club.brivoza.app.R;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.pay.common.PayBroadcastActions;
import club.brivoza.app.pay.model.result.OrderResult;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.obvatra.nim.app.config.NimConfig;
import com.obvatra.nim.app.model.entity.SRedPacketVO;
import com.obvatra.nim.redpacket.activity.RedPacketPostActivity;

import io.reactivex.functions.Consumer;

public class MPRedPacketPostActivity extends RedPacketPostActivity {

    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{PayBroadcastActions.PAY_SUCCESS, PayBroadcastActions.PAY_FAIL};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // The base class gets every broadcast first; the handling below only adds to it.
        super.onReceiveBroadcast(action, intent);

        if (PayBroadcastActions.PAY_SUCCESS.equals(action)) {
            int payWhat = intent.getIntExtra("PAY_RESULT_WHAT", 0);
            if (payWhat == 3) {
                OrderResult orderResult = null;
                // The order is read only when the extra is present and non-null, so a broadcast
                // without one does nothing further.
                if (intent.hasExtra(PayBroadcastActions.PAY_DATA) && intent.getSerializableExtra(PayBroadcastActions.PAY_DATA) != null) {
                    orderResult = (OrderResult) intent.getSerializableExtra(PayBroadcastActions.PAY_DATA);
                }
                if (orderResult != null) {
                    // orderResult is assigned twice and so is not effectively final. This copy is
                    // what lets the anonymous callback and its Runnable capture it.
                    OrderResult payResult = orderResult;
                    PayServiceHolder.getPayController().payOrderWithRedPacket(orderResult, new ApiCallback<SRedPacketVO>() {
                        @Override
                        public void onSuccess(SRedPacketVO result) {
                            handleRedPacket(result);
                        }

                        private void handleRedPacket(SRedPacketVO result) {
                            // Switches to the main thread before reading the title view and
                            // finishing, whatever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String packetTitle = tv_redpacket_redPacketTitle.getText().toString();
                                    // Title fallback: the typed title first, then
                                    // NimConfig.redPacketTitle when it is set, otherwise the title
                                    // is left blank.
                                    if (TextUtils.isEmpty(packetTitle)) {
                                        if (TextUtils.isEmpty(NimConfig.redPacketTitle)) {
                                            packetTitle = "";
                                        } else {
                                            packetTitle = NimConfig.redPacketTitle;
                                        }
                                    }
                                    // The screen closes even when no callback is registered.
                                    if (callback != null) {
                                        callback.onRedPacketPost(packetTitle, payResult.no);
                                    }
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            // The base failure handling runs first, and then the server's message
                            // is shown.
                            super.onFailed(status);
                            ToastUtils.showShort(status.getMessage());
                        }
                    });
                }
            }

        } else if (PayBroadcastActions.PAY_FAIL.equals(action)) {
            int payWhat = intent.getIntExtra("PAY_RESULT_WHAT", 0);
            if (payWhat == 3) {
                // Confirming clicks the post button again, so its own click handling starts the
                // post again.
                DialogUtils.showConfirmDialog(getActivity(), "", "", new Consumer<EnumConfirmDialogButton>() {
                    @Override
                    public void accept(EnumConfirmDialogButton button) throws Exception {
                        ((Button) mRootView.findViewById(R.id.btn_redpacket_post)).performClick();
                    }
                });
            }
        }
    }
}
