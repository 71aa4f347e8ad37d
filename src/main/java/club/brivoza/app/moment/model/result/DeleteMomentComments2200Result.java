/*
 * Result holding a parent comment and a moment detail item in two public fields, which stay null
 * until assigned.
 */
package club.brivoza.app.moment.model.result;

import club.brivoza.app.moment.model.entity.MomentDetailComment;
import club.brivoza.app.moment.model.entity.MomentDetailItem;

import com.ch.base.net.result.CommonResult;

public class DeleteMomentComments2200Result implements CommonResult {
    public MomentDetailComment parentComment;
    public MomentDetailItem moment;
}
