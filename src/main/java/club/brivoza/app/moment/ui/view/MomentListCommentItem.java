/*
 * Comment row for a moment that inflates a reply layout, binds the comment text through
 * CommentTextBinder and wires two audio areas to a callback. Only the three-argument constructor
 * sets the adapter, moment and callback, and bindComment uses all three. Views built through the
 * XML constructors leave them null. Audio taps and comment changes go to the callback with the
 * moment given at construction.
 */
package club.brivoza.app.moment.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import club.brivoza.app.R;
import club.brivoza.app.moment.mention.CommentTextBinder;
import club.brivoza.app.moment.mention.MomentAction;
import club.brivoza.app.moment.model.entity.SMomentCommentItemVO;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.audio.VoiceViewHolder;

import com.chad.library.adapter.base.c_2;

public class MomentListCommentItem extends LinearLayout
{
    /**
     * onAudioClick receives the voice holder of whichever audio area was tapped; onCommentChanged
     * receives this row's moment.
     */
    public interface Callback2
    {
        void onAudioClick(VoiceViewHolder audioHelper, SMomentItemVO momentVO, SMomentCommentItemVO item);

        void onCommentChanged(SMomentItemVO momentItem);
    }

    private SMomentItemVO momentItem;

    private MomentListCommentItem.Callback2 callback;

    c_2 adapter;

    public MomentListCommentItem(Context context, SMomentItemVO momentItem, MomentListCommentItem.Callback2 callback)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_moment_detail_comment_reply, this);


        adapter = new c_2(this);

        this.momentItem = momentItem;

        this.callback = callback;
    }

    /**
     * Holds one comment and one voice holder per audio area, so the callback gets the right
     * animation views.
     */
    public final class AudioClickListener implements View.OnClickListener
    {
        VoiceViewHolder audioHelper;

        SMomentCommentItemVO commentVO;

        AudioClickListener(SMomentCommentItemVO commentVO, VoiceViewHolder audioHelper)
        {
            this.commentVO = commentVO;
            this.audioHelper = audioHelper;
        }

        @Override
        public void onClick(View v)
        {
            callback.onAudioClick(audioHelper, momentItem, commentVO);
        }
    }


    public MomentListCommentItem(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MomentListCommentItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void bindComment(SMomentCommentItemVO comment, BaseUserVO userVO)
    {
        if (comment == null)
        {
            // A null comment hides the whole row and binds nothing.
            setVisibility(GONE);
        }
        else
        {
            // userVO must be non-null since its id is read; the action reports any change with
            // this row's moment.
            CommentTextBinder.bindReplyComment(adapter, userVO.id, comment, new MomentAction()
            {
                @Override
                public void execute()
                {
                    MomentListCommentItem.this.callback.onCommentChanged(momentItem);
                }
            });

            // Both audio areas, on the first line and on a new line, get their own holder and
            // listener for the same comment.
            LinearLayout lyAudio = findViewById(R.id.item_recorder_length_first_line);
            LinearLayout lyAudioNew = findViewById(R.id.item_recorder_length);

            VoiceViewHolder helper = new VoiceViewHolder(findViewById(R.id.iv_recorder_anim_first_line), findViewById(R.id.pro_recorder_anim_first_line));
            lyAudio.setOnClickListener(new MomentListCommentItem.AudioClickListener(comment, helper));

            // A fresh holder for the second area, so the first listener keeps its own views.
            helper = new VoiceViewHolder(findViewById(R.id.iv_recorder_anim_new_line), findViewById(R.id.pro_recorder_anim_new_line));
            lyAudioNew.setOnClickListener(new MomentListCommentItem.AudioClickListener(comment, helper));

        }
    }
}
