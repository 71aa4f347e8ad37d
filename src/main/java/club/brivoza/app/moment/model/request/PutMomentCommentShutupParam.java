/*
 * JSON request that sets or clears shutup on one comment.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class PutMomentCommentShutupParam extends BaseTokenParam implements JsonParam {

  public boolean shutup;
  public String commentId;

  /**
   * Leaves commentId null and shutup false; callers using it must fill both fields.
   */
  public PutMomentCommentShutupParam(){}

  public PutMomentCommentShutupParam(String commentId, boolean shutup) {
    this.commentId = commentId;
    this.shutup = shutup;
  }
}
