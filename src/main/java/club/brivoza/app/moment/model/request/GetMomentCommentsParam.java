/*
 * Paged comment query; only momentId is set by the constructor, so time, offset and commentOrder
 * keep 0, 0 and null until assigned.
 */
package club.brivoza.app.moment.model.request;

/**
 参数：offset time momentId commentOrder
 */
public class GetMomentCommentsParam extends MomentBaseParam {

  public String momentId;

  public long time;
  public int offset;
  public String commentOrder;

  public GetMomentCommentsParam(String momentId) {
    super(momentId);
    this.momentId = momentId;
  }
}
