/*
 * JSON user search by a key string, with an integer cursor that starts at 0.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class SearchUserParam extends BaseTokenParam implements JsonParam{
    public String key;
    public int offset; // 游标
}
