package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.BaseTokenParam;

/**
  获取用户拉名单
  参数说明：
 *  visibility          好友动态可见性设置名单的种类，参考 Invisible 类型的 visibility
 *  offset               偏移
 */

public class MomentInvisibleParam extends BaseTokenParam {

  /**
   * visibility selects which list is fetched. offset defaults to 0.
   */
  public String visibility;
  public int offset;
}
