/*
 * Token request with one field that the caller sets after construction.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.BaseTokenParam;

// 查看用户是否是某个贴圈用户
// 参数列表：
//  * coterieId    要查找的贴圈id
public class GetCoterieIsInParam extends BaseTokenParam {

  public String coterieId;
}
