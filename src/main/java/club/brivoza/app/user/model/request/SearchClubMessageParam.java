/*
 * JSON search request by key and cursor; ids defaults to an empty string, not null.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class SearchClubMessageParam extends BaseTokenParam implements JsonParam {
    public String key;
    public int offset; // 游标
    public String ids = "";
}
