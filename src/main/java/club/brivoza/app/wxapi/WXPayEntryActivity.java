/*
 * Receives WeChat Pay results. The launching intent is handed to the shared WeChat API object,
 * which calls onResp. The outcome is rebroadcast locally as success, cancel or failure, and then
 * the activity closes.
 */
package club.brivoza.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.pay.common.PayBroadcastActions;

import com.ch.base.LocalBroadcasts;
import com.ch.base.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 支付
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplicationLike.wxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses that are not payments skip every broadcast but still reach the finish call
        // below.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                LocalBroadcasts.sendAction(PayBroadcastActions.WX_PAY_SUCCESS);
            } else if(baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.showShort("取消支付");
                LocalBroadcasts.sendAction(PayBroadcastActions.WX_PAY_CANCEL);
            } else {
                // Every code other than OK and user-cancel is reported as a payment failure.
                ToastUtils.showShort("支付失败");
                LocalBroadcasts.sendAction(PayBroadcastActions.WX_PAY_FAIL);
            }
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        //关闭过渡动画
        overridePendingTransition(0, 0);
    }
}
