/*
 * JSON request carrying a moment id and the closed flag, both set only through the constructor.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.JsonParam;

public class PutMomentCommentsCloseParam extends MomentBaseParam implements JsonParam {

  public String momentId;
  public boolean commentClose;

  public PutMomentCommentsCloseParam(String momentId, boolean commentClose) {
    super(momentId);
    this.commentClose = commentClose;
    this.momentId = momentId;
  }
}
