package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

// 创建贴圈参数体
public class PostCoterieCreateParam extends BaseTokenParam implements JsonParam {

  /**
   * 参数列表：
   *  name          贴圈名称
   */
  public String name;
}
