/*
 * Token request carrying one id field marked ReadOnlyField, set by the caller.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;

public class GetCoterieParam extends BaseTokenParam {

  @ReadOnlyField public String id;
}
