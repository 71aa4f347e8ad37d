/*
 * Maps a choice in a text comment's menu to the list fragment's reply, delete, comment-ban toggle
 * or complaint actions. As in the voice comment menus, the owner sees fewer entries, so the
 * owner's positions are remapped onto the full menu before the switch.
 */
package club.brivoza.app.moment.ui.fragment;

import club.brivoza.app.moment.model.entity.SMomentCommentItemVO;
import com.ch.chui.custom.LoadingHelper;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.UserNavigator;
import club.brivoza.app.user.ui.activity.ComplaintsActivity;

import io.reactivex.functions.Consumer;

final class CommentMenuConsumer implements Consumer<Integer> {
    final MomentListFragment fragment;
    final SMomentCommentItemVO comment;
    final int position;
    final SMomentItemVO moment;

    CommentMenuConsumer(MomentListFragment fragment, SMomentCommentItemVO sMomentCommentItemVO, int i, SMomentItemVO sMomentItemVO) {
        this.fragment = fragment;
        this.comment = sMomentCommentItemVO;
        this.position = i;
        this.moment = sMomentItemVO;
    }

    @Override
    public final void accept(Integer num) {
        // the owner's menu has fewer entries, so map its positions onto the full menu
        if (this.comment._isOwner) {
            // Example: owner position 0 becomes 1 and deletes. Owner position 1 becomes 4, which
            // matches no case and does nothing. Without this remap the owner's first entry would
            // reply instead of delete.
            if (num.intValue() == 0) {
                num = Integer.valueOf(1);
            } else if (num.intValue() == 1) {
                num = Integer.valueOf(4);
            }
        }
        switch (num.intValue()) {
            case 0:
                // The reply goes through the fragment with the comment, row position and moment,
                // instead of building the reply screen parameters here.
                this.fragment.replyComment(this.comment, this.position, this.moment);
                return;
            case 1:
                this.fragment.deleteComment(this.comment.id);
                return;
            case 2:
                // The indicator stays up until ShutupCallback's onFinish dismisses it.
                LoadingHelper.getInstance().show(this.fragment.getActivity());
                this.fragment.toggleShutup(this.moment, this.comment);
                return;
            case 3:
                // The returned flow is unused; the complaint screen is opened directly.
                UserModule.sharedFlow();
                ComplaintsActivity.newInstance(this.fragment.getActivity(), this.comment.id, this.comment.user.id, this.comment.user.alias, 2);
                return;
            default:
                return;
        }
    }
}
