/*
 * JSON request built from a moment id; myPrivate stays false until the caller sets it.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.JsonParam;

public class PostMomentPrivateParam extends MomentBaseParam implements JsonParam {

  public String momentId;
  public boolean myPrivate;  // 是否仅自己可见

  public PostMomentPrivateParam(String momentId) {
    super(momentId);
    this.momentId = momentId;
  }
}
