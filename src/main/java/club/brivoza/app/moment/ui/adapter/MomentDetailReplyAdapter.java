/*
 * Shows the comments of one moment as a nested list. setMoment supplies the moment, the viewer's
 * alias and the comment list in one call. convert hands each row to CommentTextBinder, and
 * showMoment chooses between the full comment binding, which also gets the moment, and the
 * sub-comment binding.
 */
package club.brivoza.app.moment.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.MomentDetailComment;
import club.brivoza.app.moment.model.entity.SAliasVO;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.utils.CommentTextBinder;
import club.brivoza.app.moment.utils.MomentItemClickListener;

import com.ch.base.BaseConfig;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 动态评论回复列表适配器
 *
 */
public class MomentDetailReplyAdapter extends BaseQuickAdapter<MomentDetailComment, BaseViewHolder> {
    private MomentItemClickListener listener;
    private SMomentItemVO moment;

    /**
     * Set from the moment on each setMoment call and passed to the binder with every row.
     */
    public SAliasVO myAlias = null;
    /**
     * Read on every bind, so it must be set before the list binds; MomentListAdapter sets it to
     * true before the first setMoment.
     */
    public boolean showMoment = false;

    public MomentDetailReplyAdapter(MomentItemClickListener listener) {
        super(R.layout.item_moment_detail_comment_reply);
        this.listener = listener;
    }

    /**
     * The moment must not be null, since its alias and comments are read right away; setNewData
     * replaces the rows with moment.comments.
     */
    public void setMoment(SMomentItemVO moment) {
        this.moment = moment;
        myAlias = moment.myAlias;
        setNewData(moment.comments);
    }

    public SMomentItemVO getMoment() {
        return moment;
    }

    @Override
    protected void convert(BaseViewHolder holder, MomentDetailComment item) {
        // With showMoment true the binder also receives the moment itself; otherwise it binds each
        // row as a sub-comment from the comment alone.
        if(showMoment) {
            CommentTextBinder.INSTANCE.bindComment(holder, BaseConfig.uid, moment, item, myAlias, listener);
        }else{
            CommentTextBinder.INSTANCE.bindSubComment(holder, BaseConfig.uid, item, myAlias, listener);
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return super.getRecyclerView();
    }
}
