/*
 * Paged search request; offset starts at 0 unless set.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.BaseTokenParam;

// 搜索可以加入的贴圈
public class GetCoterieSearchParam extends BaseTokenParam {

  public int offset; // 偏移
  public String word; // 搜索内容
}
