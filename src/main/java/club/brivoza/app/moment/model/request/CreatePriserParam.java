/*
 * Like or unlike request, built from a moment id that goes to the base and to this class's own
 * field.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.JsonParam;

public class CreatePriserParam extends MomentBaseParam implements JsonParam {

  public String  momentId;
  /**
   * Stays false, meaning unlike, unless the caller sets it after construction.
   */
  public boolean praise;  // 是否点赞 true点赞 false取消点赞

  public CreatePriserParam(String momentId) {
    super(momentId);
    this.momentId = momentId;
  }
}
