/*
 * Turns a choice in a voice comment's menu into an action on the moment list fragment: play the
 * clip, open the reply screen, delete the comment, toggle the commenter's comment ban, or open a
 * complaint. For non-owners the menu positions 0 to 4 match the switch cases directly. For the
 * owner, the shorter menu's positions are remapped first. The fragment, comment, row views, row
 * position and moment are captured when the menu is built.
 */
package club.brivoza.app.moment.ui.fragment;

import club.brivoza.app.moment.MomentComponent;
import com.ch.chui.custom.LoadingHelper;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.moment.MomentNavigator;
import club.brivoza.app.moment.model.entity.EnumCommentLevel;
import club.brivoza.app.moment.model.entity.MomentCommentActivityParam;
import club.brivoza.app.moment.model.entity.SMomentCommentItemVO;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.UserNavigator;
import club.brivoza.app.user.ui.activity.ComplaintsActivity;
import club.brivoza.app.utils.audio.VoiceViewHolder;

import io.reactivex.functions.Consumer;

final class CommentAudioMenuConsumer implements Consumer<Integer> {
    final MomentListFragment fragment;
    final SMomentCommentItemVO comment;
    final VoiceViewHolder holder;
    final int position;
    final SMomentItemVO moment;

    CommentAudioMenuConsumer(MomentListFragment fragment, SMomentCommentItemVO sMomentCommentItemVO, VoiceViewHolder voiceViewHolder, int i, SMomentItemVO sMomentItemVO) {
        this.fragment = fragment;
        this.comment = sMomentCommentItemVO;
        this.holder = voiceViewHolder;
        this.position = i;
        this.moment = sMomentItemVO;
    }

    @Override
    public final void accept(Integer num) throws Exception {
        // the owner's menu has fewer entries, so map its positions onto the full menu
        if (this.comment._isOwner) {
            // Example: for the owner, position 0 stays 0 and plays. Position 1 becomes 2 and
            // deletes. Position 2 becomes 5, which no case handles, so it falls to default and
            // does nothing.
            if (num.intValue() == 1) {
                num = Integer.valueOf(2);
            } else if (num.intValue() == 2) {
                num = Integer.valueOf(5);
            }
        }
        switch (num.intValue()) {
            case 0:
                this.fragment.setAudioViews(this.holder.imageView, this.holder.container);
                // The playing moment and comment are recorded before playback. The list's scroll
                // handler matches the moment id through isUrlSource to refresh the visible rows.
                AppApplicationLike.playAudioUtil.setUrlSource(this.fragment.selectedMomentId, this.comment.id);
                AppApplicationLike.playAudioUtil.play(this.comment.voiceComment.url);
                return;
            case 1:
                MomentNavigator navigator = MomentComponent.getMomentFlow();
                FragmentActivity activity = this.fragment.getActivity();
                // Same reply parameters as the other voice menu: the comment id fills both comment
                // slots, and the owner comes from the adapter item at the stored position. The
                // last flag is true only when the moment's alias has a non-empty name.
                MomentCommentActivityParam param = new MomentCommentActivityParam(EnumCommentLevel.COMMENT_COMMENT,
                        this.fragment.selectedMomentId, this.comment.id, this.comment.id,
                        ((SMomentItemVO) this.fragment.adapter.getData().get(this.position)).owner, this.comment.user,
                        this.moment.getCommentStatus(),
                        this.moment.myAlias != null && !TextUtils.isEmpty(this.moment.myAlias.name));
                navigator.openCommentScreen(activity, param);
                return;
            case 2:
                this.fragment.deleteComment(this.comment.id);
                return;
            case 3:
                // The loading indicator is shown before the toggle request; ShutupCallback's
                // onFinish dismisses the same indicator.
                LoadingHelper.getInstance().show(this.fragment.getActivity());
                this.fragment.toggleShutup(this.moment, this.comment);
                return;
            case 4:
                UserModule.sharedFlow();
                // The complaint screen gets the comment id, the commenter's id and alias, and the
                // fixed value 2. The flow returned by the line above is not used.
                ComplaintsActivity.newInstance(this.fragment.getActivity(), this.comment.id, this.comment.user.id, this.comment.user.alias, 2);
                return;
            default:
                return;
        }
    }
}
