/*
 * Token request whose one field, id, carries the ExcludeSerialized annotation.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.annotation.ExcludeSerialized;
import com.ch.base.net.params.BaseTokenParam;

public class DeleteCommentParam extends BaseTokenParam {

  @ExcludeSerialized
  public String id;
}
