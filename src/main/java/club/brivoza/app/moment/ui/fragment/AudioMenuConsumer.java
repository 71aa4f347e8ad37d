/*
 * Handles the choice made in a voice comment's menu in the moment list. Position 0 plays the
 * comment's voice clip. Position 1 stops playback and then either deletes the comment, when the
 * current user owns it, or opens the screen for replying to it. The fragment, the row's voice
 * views, the comment, the row position and the moment are all captured when the menu is built and
 * used only inside accept.
 */
package club.brivoza.app.moment.ui.fragment;

import club.brivoza.app.moment.MomentComponent;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.moment.MomentNavigator;
import club.brivoza.app.moment.model.entity.EnumCommentLevel;
import club.brivoza.app.moment.model.entity.MomentCommentActivityParam;
import club.brivoza.app.moment.model.entity.SMomentCommentItemVO;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.utils.audio.VoiceViewHolder;

import io.reactivex.functions.Consumer;

final class AudioMenuConsumer implements Consumer<Integer> {
    final MomentListFragment fragment;
    final VoiceViewHolder holder;
    final SMomentCommentItemVO comment;
    final int position;
    final SMomentItemVO moment;

    AudioMenuConsumer(MomentListFragment fragment, VoiceViewHolder voiceViewHolder, SMomentCommentItemVO sMomentCommentItemVO, int i, SMomentItemVO sMomentItemVO) {
        this.fragment = fragment;
        this.holder = voiceViewHolder;
        this.comment = sMomentCommentItemVO;
        this.position = i;
        this.moment = sMomentItemVO;
    }

    @Override
    public final void accept(Integer num) throws Exception {
        switch (num.intValue()) {
            case 0:
                // The row's image and container go to the fragment before playback starts. The
                // playing moment and comment ids are then recorded, so the list's scroll handler
                // can later find the playing row.
                this.fragment.setAudioViews(this.holder.imageView, this.holder.container);
                AppApplicationLike.playAudioUtil.setUrlSource(this.fragment.selectedMomentId, this.comment.id);
                AppApplicationLike.playAudioUtil.play(this.comment.voiceComment.url);
                return;
            case 1:
                // Playback is stopped first on both branches, so no clip keeps playing while the
                // comment is deleted or the reply screen opens.
                AppApplicationLike.playAudioUtil.stop();
                if (this.comment._isOwner) {
                    this.fragment.deleteComment(this.comment.id);
                    return;
                } else {
                    MomentNavigator navigator = MomentComponent.getMomentFlow();
                    FragmentActivity activity = this.fragment.getActivity();
                    // The moment owner is read from the adapter's item at the stored position, not
                    // from the captured moment. The comment id fills both comment slots. The last
                    // argument is true only when the moment has an alias with a non-empty name.
                    MomentCommentActivityParam param = new MomentCommentActivityParam(EnumCommentLevel.COMMENT_COMMENT,
                            this.fragment.selectedMomentId, this.comment.id, this.comment.id,
                            ((SMomentItemVO) this.fragment.adapter.getData().get(this.position)).owner, this.comment.user,
                            this.moment.getCommentStatus(),
                            this.moment.myAlias != null && !TextUtils.isEmpty(this.moment.myAlias.name));
                    navigator.openCommentScreen(activity, param);
                    return;
                }
            default:
                return;
        }
    }
}
