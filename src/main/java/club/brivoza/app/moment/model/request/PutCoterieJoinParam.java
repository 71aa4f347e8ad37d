package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

// 用户加入或者退出贴圈
public class PutCoterieJoinParam extends BaseTokenParam implements JsonParam {

  /**
   * 参数列表：
   *  coterieId    贴圈id
   *  join         是否加入 true or false
   */

  public String coterieId;
  /**
   * Defaults to false, so leaving it unset means leaving the coterie.
   */
  public boolean join;
}
