/*
 * Result grouping two MomentDetailComment fields, comment and parentComment, with an SMomentItemVO
 * moment; each stays null unless set.
 */
package club.brivoza.app.moment.model.result;

import club.brivoza.app.moment.model.entity.MomentDetailComment;
import club.brivoza.app.moment.model.entity.SMomentItemVO;

import com.ch.base.net.result.CommonResult;

public class ReplyCommentResult implements CommonResult {
    public MomentDetailComment comment;
    public MomentDetailComment parentComment;
    public SMomentItemVO moment;
}
