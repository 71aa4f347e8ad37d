/*
 * Paged like-list query; time and size stay 0 until the caller sets them.
 */
package club.brivoza.app.moment.model.request;

public class MomentPraiseUserParam extends MomentBaseParam {

  public String momentId;
  public long time;       // 当前取到的最老的数据时间戳
  public int  size;       // 大小

  public MomentPraiseUserParam(String momentId) {
    super(momentId);
    this.momentId = momentId;
  }
}
