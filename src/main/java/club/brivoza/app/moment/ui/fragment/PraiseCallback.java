/*
 * Handles the answer to a like request. When the server returns a moment, the moment is broadcast
 * locally under MOMENT_UPDATE_FROM_LIST so listeners can refresh it. On error a fixed message
 * asking the user to try again later is shown instead of the server's message.
 */
package club.brivoza.app.moment.ui.fragment;

import android.content.Intent;

import club.brivoza.app.common.Constants;
import club.brivoza.app.moment.model.entity.SMomentItemVO;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.ToastUtils;

final class PraiseCallback extends ApiCallback<Object> {
    final MomentListFragment fragment;

    PraiseCallback(MomentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess2(Object object) {
        super.onSuccess2(object);
        // Any result that is not a moment, including null, sends no broadcast.
        if (object != null && (object instanceof SMomentItemVO)) {
            SMomentItemVO sMomentItemVO = (SMomentItemVO) object;
            Intent intent = new Intent(Constants.BroadcastActions.MOMENT_UPDATE_FROM_LIST);
            intent.putExtra(Constants.BroadcastActions.MOMENT_UPDATE_FROM_LIST, sMomentItemVO);
            LocalBroadcastHelper.sendIntent(intent);
        }
    }

    @Override
    public final void onError(ApiResponse apiResponse) {
        super.onError(apiResponse);
        ToastUtils.showShort("点赞失败，请稍后再试");
    }
}
