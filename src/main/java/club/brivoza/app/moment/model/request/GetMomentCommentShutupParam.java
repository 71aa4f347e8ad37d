/*
 * Moment-scoped request; its constructor passes the id to the base and keeps a copy in momentId.
 */
package club.brivoza.app.moment.model.request;

public class GetMomentCommentShutupParam extends MomentBaseParam {

  public String momentId;

  public GetMomentCommentShutupParam(String momentId) {
    super(momentId);
    this.momentId = momentId;
  }
}
