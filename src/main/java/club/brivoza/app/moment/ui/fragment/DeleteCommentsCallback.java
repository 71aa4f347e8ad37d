/*
 * Receives the result of deleting moment comments. On success it broadcasts the updated moment
 * locally, and on error it shows the server's message. On finish it dismisses the loading
 * indicator on the fragment's activity.
 */
package club.brivoza.app.moment.ui.fragment;

import android.content.Intent;
import com.ch.chui.custom.LoadingHelper;

import club.brivoza.app.common.Constants;
import club.brivoza.app.moment.model.result.DeleteMomentComments2200Result;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.ToastUtils;

final class DeleteCommentsCallback extends ApiCallback<DeleteMomentComments2200Result> {
    final MomentListFragment fragment;

    DeleteCommentsCallback(MomentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess2(DeleteMomentComments2200Result deleteMomentComments2200Result) {
        super.onSuccess2(deleteMomentComments2200Result);
        if (deleteMomentComments2200Result != null) {
            // The same constant serves as both the broadcast action and the extra key, so
            // receivers read the moment under the action name. A null result sends nothing.
            Intent intent = new Intent(Constants.BroadcastActions.MOMENT_UPDATE_FROM_LIST);
            intent.putExtra(Constants.BroadcastActions.MOMENT_UPDATE_FROM_LIST, deleteMomentComments2200Result.moment);
            LocalBroadcastHelper.sendIntent(intent);
        }
    }

    @Override
    public final void onError(ApiResponse apiResponse) {
        super.onError(apiResponse);
        ToastUtils.showShort(apiResponse.getMessage());
    }

    @Override
    public final void onFinish() {
        super.onFinish();
        LoadingHelper.getInstance().dismiss(this.fragment.getActivity());
    }
}
