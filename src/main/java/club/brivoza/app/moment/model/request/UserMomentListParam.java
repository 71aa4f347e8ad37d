/*
 * Adds targetId and offset to the inherited time, order and selector fields.
 */
package club.brivoza.app.moment.model.request;

public class UserMomentListParam extends SelfMomentListParam {
  public String targetId;
  public int offset;
}
