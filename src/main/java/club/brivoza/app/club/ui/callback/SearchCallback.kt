/*
 * Declares callbacks that return search outcomes to a listener: message index records, user and
 * club results, and adapter items, most tagged with an Int type and a nullable APIStatus.
 */
package club.brivoza.app.club.ui.callback

import club.brivoza.app.club.model.result.SearchClubResult
import club.brivoza.app.club.model.result.SearchResult
import com.ch.base.net.APIStatus
import com.netease.nimlib.sdk.search.model.MsgIndexRecord

interface SearchCallback {
    /**
     * Unlike results, uids is non-null, so callers must pass a list even when it is empty.
     */
    fun sendInterestFilter(filterType: Int, status: APIStatus?, results: List<MsgIndexRecord>?, uids: ArrayList<String>)

    fun setNewData(result: ArrayList<com.chad.library.adapter.base.entity.MultiItemEntity>)

    fun sendUserInfo(type: Int, status: APIStatus?, result: SearchResult?, keyword: String)

    fun sendRecordInfo(type: Int, results: List<MsgIndexRecord>?)

    fun sendUserClubInfo(type: Int, status: APIStatus?, result:SearchClubResult?)
}
