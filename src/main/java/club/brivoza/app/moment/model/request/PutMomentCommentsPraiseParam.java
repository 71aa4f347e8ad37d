/*
 * JSON like or unlike request for one comment.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.JsonParam;

public class PutMomentCommentsPraiseParam extends MomentBaseParam implements JsonParam {

  public String commentId;
  public boolean praise;   // 是否点赞 true点赞 false取消点赞

  /**
   * s only reaches the MomentBaseParam constructor; no field here keeps it.
   */
  public PutMomentCommentsPraiseParam(String s, String commentId, boolean praise) {
    super(s);
    this.commentId = commentId;
    this.praise = praise;
  }
}
