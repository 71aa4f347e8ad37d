/*
 * Wraps an id kept in a ReadOnlyField field and also given to the MomentBaseParam constructor.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.annotation.ReadOnlyField;

public class MomentIdPathParam extends MomentBaseParam {

  @ReadOnlyField
  public String id;

  public MomentIdPathParam(String id) {
    super(id);
    this.id = id;
  }
}
