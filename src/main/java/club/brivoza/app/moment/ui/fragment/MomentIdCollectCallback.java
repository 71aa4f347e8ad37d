/*
 * Adds the moment's id to a list supplied by the caller once the request succeeds, so the caller
 * can tell which moments went through. The list is shared with the caller and is not copied. On
 * error nothing is added, and onError and onFinish only run the base behaviour.
 */
package club.brivoza.app.moment.ui.fragment;

import club.brivoza.app.moment.model.entity.SMomentItemVO;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

final class MomentIdCollectCallback extends ApiCallback<CommonResult> {
    final MomentListFragment fragment;
    final ArrayList ids;
    final SMomentItemVO moment;

    MomentIdCollectCallback(MomentListFragment fragment, ArrayList arrayList, SMomentItemVO sMomentItemVO) {
        this.fragment = fragment;
        this.ids = arrayList;
        this.moment = sMomentItemVO;
    }

    @Override
    public final void onSuccess2(CommonResult commonResult) {
        super.onSuccess2(commonResult);
        this.ids.add(this.moment.id);
    }

    @Override
    public final void onError(ApiResponse apiResponse) {
        super.onError(apiResponse);
    }

    @Override
    public final void onFinish() {
        super.onFinish();
    }
}
