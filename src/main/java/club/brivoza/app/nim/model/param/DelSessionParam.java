/*
 * BaseTokenParam with one sessionId field and no JsonParam interface.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;

/**
 * 多聊删除session参数
 */
public class DelSessionParam extends BaseTokenParam {
    public String sessionId;
}
