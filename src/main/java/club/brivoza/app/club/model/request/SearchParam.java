/*
 * Token request for one page of a user search by key, as ClubController builds it.
 */
package club.brivoza.app.club.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class SearchParam extends BaseTokenParam {

    public int offset;       // 翻页id

    public String key;       // 搜索关键字
}
