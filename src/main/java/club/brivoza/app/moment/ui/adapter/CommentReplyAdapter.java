/*
 * Binds each reply row of a moment-detail comment thread by handing the holder, the current user's
 * id, the reply and the presenter to CommentTextBinder. The user id is fetched asynchronously in
 * the constructor, so rows bound before the callback fires receive userId 0.
 */
package club.brivoza.app.moment.ui.adapter;

import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.MomentDetailComment;
import club.brivoza.app.moment.mention.CommentTextBinder;
import club.brivoza.app.moment.mention.MomentAction;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public final class CommentReplyAdapter extends BaseQuickAdapter {

    private MomentAction presenter;
    /**
     * Written only from the getUserInfo success callback; rows bound earlier keep the value they
     * were given until they are rebound.
     */
    private int userId;

    public CommentReplyAdapter(MomentAction presenter) {
        super(R.layout.item_moment_detail_comment_reply);
        this.presenter = presenter;
        UserModule.sharedController().getUserInfo(new ApiCallback() {
            @Override
            public void onSuccess2(Object data) {
                // The success branch assumes the payload is a BaseUserVO and casts it directly.
                BaseUserVO me = (BaseUserVO) data;
                super.onSuccess2(me);
                userId = me.id;
            }

            @Override
            public void onError(ApiResponse response) {
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    protected final void convert(BaseViewHolder viewHolder, Object data) {
        MomentDetailComment PComment = (MomentDetailComment)data;
        CommentTextBinder.bindSubReplyComment(viewHolder, userId, PComment, presenter);
    }
}
