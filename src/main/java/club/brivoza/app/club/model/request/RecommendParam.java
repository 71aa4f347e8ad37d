package club.brivoza.app.club.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class RecommendParam extends BaseTokenParam {

  /**
   * 作为分页标志位 , 首次不设置，后续从返回的实体中取
   */
  public int offset;

}
