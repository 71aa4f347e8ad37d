/*
 * Request parameter extending BaseTokenParam that adds only a search key string.
 */
package club.brivoza.app.session.model.request

import com.ch.base.net.params.BaseTokenParam

class GetSharePhoneSearchParam(val searchKey: String)   /* key 索引的字符串或数字. */
    : BaseTokenParam() {
}
