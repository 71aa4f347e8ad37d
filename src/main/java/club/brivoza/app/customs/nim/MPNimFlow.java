/*
 * Routes chat profile taps to a profile screen by comparing the tapped account with the cached
 * current user.
 */
package club.brivoza.app.customs.nim;

import android.content.Context;

import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.ToastUtils;
import com.obvatra.nim.app.NimFlow;

public class MPNimFlow extends NimFlow {
    @Override
    public void enterUserProfile(final Context context, final String userAccount) {
        // Lookup is asynchronous, so navigation happens only inside this callback.
        UserCreator.getAppController().getCacheUser(new APICallback() {
            @Override
            public void onSuccess(Object data) {
                BaseUserVO baseUserVO = (BaseUserVO) data;
                // Own account shows a toast instead of navigating; userAccount must be non-null,
                // or this call throws NullPointerException.
                if (userAccount.equals(baseUserVO.id)) {
                    ToastUtils.showShort("打开MPNimFlow.class实现");
                } else {
                    // userAccount must be a decimal integer here, or parseInt throws
                    // NumberFormatException before any navigation.
                    UserCreator.getAppFlow().enterUserDetail(context, Integer.parseInt(userAccount));
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                ToastUtils.showShort("暂时无法跳转");
            }
        });
    }
}
