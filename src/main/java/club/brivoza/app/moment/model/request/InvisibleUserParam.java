/*
 * JSON request whose three fields are all Strings, so option carries its true or false as text.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 更新用户动态可见性设置（拉名单）
 */
public class InvisibleUserParam extends BaseTokenParam implements JsonParam {

  public String option; // false true
  public String userId;
  public String visibility;

}
