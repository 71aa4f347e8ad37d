package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;

// 编辑用户和贴圈关系
public class PutCoterieEditParam extends BaseTokenParam implements JsonParam {

  /**
   * 参数列表：
   *  coterieIds    coterieId 列表
   */

  public ArrayList<String> coterieIds; // 贴圈列表
}
