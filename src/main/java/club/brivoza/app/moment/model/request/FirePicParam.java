/*
 * Names one picture of a moment by moment id and index; idx stays 0 until the caller sets it.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.JsonParam;

public class FirePicParam extends MomentBaseParam implements JsonParam {

  public String momentId;
  public int idx; // 阅后即焚图片序数

  public FirePicParam(String momentId) {
    super(momentId);
    this.momentId = momentId;
  }
}
