/*
 * Page of comments with an optional parent comment and the moment detail item, plus a total count,
 * nextPageOffset, a time value and a preMore flag.
 */
package club.brivoza.app.moment.model.result;

import club.brivoza.app.moment.model.entity.MomentDetailComment;
import club.brivoza.app.moment.model.entity.MomentDetailItem;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class SMomentCommentVO implements CommonResult {
    public int count;
    public int nextPageOffset;
    public MomentDetailComment parentComment;
    public ArrayList<MomentDetailComment> comments;
    public MomentDetailItem moment;
    public long time;
    public boolean preMore;
}
