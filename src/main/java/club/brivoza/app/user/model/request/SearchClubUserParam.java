/*
 * JSON user search by key and cursor; type is "all_users" unless the caller overrides it.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class SearchClubUserParam extends BaseTokenParam implements JsonParam {
    public String key;
    public int offset; // 游标
    public String type = "all_users";
}
