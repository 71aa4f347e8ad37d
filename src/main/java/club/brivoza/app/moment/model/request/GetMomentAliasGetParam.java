/*
 * Request built from a moment id, which is kept here and also passed to the base.
 */
package club.brivoza.app.moment.model.request;

public class GetMomentAliasGetParam extends MomentBaseParam {

  public String momentId;

  public GetMomentAliasGetParam(String momentId) {
    super(momentId);
    this.momentId = momentId;
  }
}
