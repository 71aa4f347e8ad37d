/*
 * Takes an id, handing it to the MomentBaseParam constructor and keeping it in a ReadOnlyField
 * field.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.annotation.ReadOnlyField;

public class DeleteOfficialMomentParam extends MomentBaseParam {

  @ReadOnlyField
  public String id;

  public DeleteOfficialMomentParam(String id) {
    super(id);
    this.id = id;
  }
}
