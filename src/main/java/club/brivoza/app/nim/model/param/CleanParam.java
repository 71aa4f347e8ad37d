/*
 * BaseTokenParam and JsonParam whose sessionIds list starts empty rather than null.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;

/**
 * 清理聊天记录
 */
public class CleanParam extends BaseTokenParam implements JsonParam {
    public ArrayList<String> sessionIds = new ArrayList<>();
}
