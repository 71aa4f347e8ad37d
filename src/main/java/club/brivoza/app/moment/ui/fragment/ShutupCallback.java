/*
 * Handles the answer to toggling a commenter's ban on commenting under one moment. On success it
 * shows a message whose pronoun is chosen by the commenter's gender, then copies the requested
 * state onto every comment in the moment by the same commenter. On error it shows the server's
 * message, and on finish it dismisses the loading indicator that the comment menus show.
 */
package club.brivoza.app.moment.ui.fragment;

import club.brivoza.app.moment.model.entity.SMomentCommentItemVO;
import com.ch.chui.custom.LoadingHelper;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.model.request.PutMomentCommentShutup2Param;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;

final class ShutupCallback extends ApiCallback<CommonResult> {
    final MomentListFragment fragment;
    final SMomentCommentItemVO comment;
    final SMomentItemVO moment;
    final PutMomentCommentShutup2Param param;

    ShutupCallback(MomentListFragment fragment, SMomentCommentItemVO sMomentCommentItemVO, SMomentItemVO sMomentItemVO, PutMomentCommentShutup2Param putMomentCommentShutup2Param) {
        this.fragment = fragment;
        this.comment = sMomentCommentItemVO;
        this.moment = sMomentItemVO;
        this.param = putMomentCommentShutup2Param;
    }

    @Override
    public final void onSuccess2(CommonResult commonResult) {
        super.onSuccess2(commonResult);
        String es = "他";
        if (this.comment.user.isFemale()) {
            es = "她";
        }
        // The message reads the comment's old state, before the loop below updates it. A comment
        // not yet banned gets the banned message, and a banned one gets the lifted message.
        if (!this.comment.shutup) {
            ToastUtils.showShort(String.format("已禁止%s在这条显摆下评论", new Object[]{es}));
        } else {
            ToastUtils.showShort(String.format("已取消%s的评论限制", new Object[]{es}));
        }
        for (SMomentCommentItemVO sMomentCommentItemVO : this.moment.comments) {
            // Commenters posting under an alias are matched by alias text, and others by user id.
            // Example: if the commenter posted three comments on the moment, all three take
            // param.getShutup(), not just the one that was tapped.
            if (this.comment.user.isAlias()) {
                if (sMomentCommentItemVO.user.alias.equals(this.comment.user.alias)) {
                    sMomentCommentItemVO.shutup = this.param.getShutup();
                }
            } else if (sMomentCommentItemVO.user.id == this.comment.user.id) {
                sMomentCommentItemVO.shutup = this.param.getShutup();
            }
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
