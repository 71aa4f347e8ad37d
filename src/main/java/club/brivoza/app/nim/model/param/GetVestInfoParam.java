/*
 * BaseTokenParam whose only field is a sessionId string.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;

/**
 * 类 描 述：获取用户备注信息
 */
public class GetVestInfoParam extends BaseTokenParam {
    public String sessionId;
}
