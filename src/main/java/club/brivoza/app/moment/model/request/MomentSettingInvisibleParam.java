/*
 * The id goes to the base and into a private field with no accessor in this class.
 */
package club.brivoza.app.moment.model.request;

public class MomentSettingInvisibleParam extends MomentBaseParam {

  private String id;

  public MomentSettingInvisibleParam(String id) {
    super(id);
    this.id = id;
  }
}
