/*
 * Runs keyword searches for users, clubs and club messages through the user module's controller,
 * and local session searches through the NIM Lucene service. Each outcome goes to the
 * SearchCallback as a state code plus data or an APIStatus. Results become SearchRecordItem rows:
 * layoutType 2 for headers, 3 for footers, 0 for club users, 1 for sessions and 4 for clubs. The
 * combined list keeps two shared buffers: buildUserClubItems fills clubItems and starts a session
 * search, and buildSessionItems fills recordItems and then pushes club rows followed by session
 * rows to the view. The show* methods instead send one whole page straight to setNewData.
 */
package club.brivoza.app.club

import android.app.Activity
import android.text.TextUtils
import club.brivoza.app.club.model.result.InterestFilterResult
import club.brivoza.app.club.model.result.SearchClubResult
import club.brivoza.app.club.model.result.SearchResult
import club.brivoza.app.club.ui.callback.SearchCallback
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.SearchRecordItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.lucene.LuceneService
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.search.model.MsgIndexRecord

class ClubSearchPresenter(private val activity: Activity, val view: SearchCallback) {
    /**
     * Club-user rows for the combined list; they are rebuilt by buildUserClubItems and reach the
     * view only through refreshList.
     */
    private val clubItems = ArrayList<MultiItemEntity>()
    /**
     * Session rows for the combined list, rebuilt by buildSessionItems; refreshList always places
     * them after clubItems.
     */
    private val recordItems = ArrayList<MultiItemEntity>()
    /**
     * Caps the data rows shown per block; a footer appears only when there are more results than
     * this.
     */
    private val maxClubItems = 5
    private val maxRecordItems = 5
    /**
     * State codes passed as the first argument to the SearchCallback methods: success carries
     * data, failure carries the APIStatus, and finish carries neither.
     */
    val successState = 0
    val failedState = 1
    val finishState = 2


    fun searchUsers(keyWord: String, page: Int) {
        // An empty keyword starts no request and sends nothing to the view.
        if (!TextUtils.isEmpty(keyWord)) {
            UserModule.sharedController().searchUsers(keyWord, page, object : ApiCallback<SearchResult>() {
                override fun onSuccess(data: SearchResult) {
                    super.onSuccess(data)
                    // The fixed label tells the view which search produced this SearchResult;
                    // searchMessages calls the same sendUserInfo with a different label.
                    view.sendUserInfo(successState, null, data, "感兴趣")
                }

                override fun onFailed(status: APIStatus) {
                    // A failure is shown as a toast before the view is told.
                    ToastUtils.showShort(status.message)
                    super.onFailed(status)
                    view.sendUserInfo(failedState, status, null, "感兴趣")
                }

                override fun onFinish() {
                    view.sendUserInfo(finishState, null, null, "感兴趣")
                    super.onFinish()
                }
            })
        }
    }

    fun searchClubs(keyWord: String, page: Int, type: String) {
        if (!TextUtils.isEmpty(keyWord)) {
            UserModule.sharedController().searchClubUsers(keyWord, page, type, object : ApiCallback<SearchClubResult>() {
                override fun onSuccess(data: SearchClubResult) {
                    super.onSuccess(data)
                    view.sendUserClubInfo(successState, null, data)
                }

                override fun onFailed(status: APIStatus) {
                    ToastUtils.showShort(status.message)
                    super.onFailed(status)
                    view.sendUserClubInfo(failedState, status, null)
                }

                override fun onFinish() {
                    view.sendUserClubInfo(finishState, null, null)
                    super.onFinish()
                }
            })
        }
    }

    /**
     * Same flow as searchUsers, but it queries club messages restricted by ids and tags the
     * results with the message label.
     */
    fun searchMessages(keyWord: String, page: Int, ids: String) {
        if (!TextUtils.isEmpty(keyWord)) {
            UserModule.sharedController().searchClubMessages(keyWord, page, ids, object : ApiCallback<SearchResult>() {
                override fun onSuccess(data: SearchResult) {
                    super.onSuccess(data)
                    view.sendUserInfo(successState, null, data, "消息")
                }

                override fun onFailed(status: APIStatus) {
                    ToastUtils.showShort(status.message)
                    super.onFailed(status)
                    view.sendUserInfo(failedState, status, null, "消息")
                }

                override fun onFinish() {
                    view.sendUserInfo(finishState, null, null, "消息")
                    super.onFinish()
                }
            })
        }
    }

    /**
     * Joins every record's sessionId with commas, so sessions a and b give "a,b". It asks the
     * server which of them pass the interest filter and hands the answer to applyInterestFilter.
     */
    fun filterByInterest(records: List<MsgIndexRecord>) {
        var ids = ""
        for (i in records.indices) {
            ids += if (ids == "") {
                records[i].sessionId
            } else {
                "," + records[i].sessionId
            }
        }
        // With no records, no request is made and the view gets an empty success result directly.
        if (ids == "") {
            applyInterestFilter(ArrayList(), records)
            return
        }
        UserModule.sharedController().filterInterestIds(ids, object : ApiCallback<InterestFilterResult>() {
            override fun onSuccess(data: InterestFilterResult) {
                super.onSuccess(data)
                applyInterestFilter(data.ids, records)
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                // On failure the view gets an empty id list, not null.
                view.sendInterestFilter(failedState, status, null, ArrayList())
            }

            override fun onFinish() {
                super.onFinish()
                view.sendInterestFilter(finishState, null, null, ArrayList())
            }
        })
    }

    /**
     * Keeps only records whose sessionId the server returned, in the order of the returned ids
     * rather than the input order. For example, ids [b, a] with records [a, b, c] give [b, a].
     * Each match adds an entry, so repeated ids or records sharing a sessionId produce repeated
     * entries.
     */
    fun applyInterestFilter(ids: ArrayList<String>, records: List<MsgIndexRecord>) {
        val recordList = ArrayList<MsgIndexRecord>()

        //优先添加返回的对象
        for (i in ids.indices) {
            for (j in records.indices) {
                if (ids[i] == records[j].sessionId) {
                    recordList.add(records[j])
                }
            }
        }

        view.sendInterestFilter(successState, null, recordList, ids)
    }

    /**
     * On success, every record first gets its message count from fillRecordCounts before it
     * reaches the view.
     */
    fun searchSessions(keyWord: String, page: Int) {
        if (!TextUtils.isEmpty(keyWord)) {
            NIMClient.getService(LuceneService::class.java).searchAllSession(keyWord, page)
                .setCallback(object : RequestCallback<List<MsgIndexRecord>> {
                    override fun onSuccess(r: List<MsgIndexRecord>) {

                        view.sendRecordInfo(successState, fillRecordCounts(r))
                    }

                    override fun onFailed(code: Int) {
                        view.sendRecordInfo(failedState, null)
                    }

                    // An exception is reported with finishState, not failedState, and with no
                    // data.
                    override fun onException(exception: Throwable) {
                        view.sendRecordInfo(finishState, null)
                        exception.printStackTrace()
                        print(Unit)
                    }
                })
        }
    }

    /**
     * Sets each record's count to the number of matching messages in its session. It walks from
     * the last index down, so removing a record, which builds a new shorter list, never shifts the
     * indices still to visit. The result may be shorter than r, and an empty input is returned
     * unchanged.
     */
    fun fillRecordCounts(r: List<MsgIndexRecord>): List<MsgIndexRecord> {
        var records = r
        if (records.isNotEmpty()) {
            for (i in records.size - 1 downTo 0) {
                try {
                    val recordList = NIMClient.getService(MsgService::class.java)
                        .searchSessionBlock(records[i].query, records[i].sessionType, records[i].sessionId)
                    records[i].record.count = recordList.size
                } catch (e: Exception) {
                    // a record whose messages cannot be counted is dropped
                    records = records - records[i]
                }
            }
        }
        return records
    }

    /**
     * Rebuilds clubItems as a header, at most maxClubItems rows and a footer, but does not refresh
     * the view itself; the rows only appear once buildSessionItems calls refreshList. An empty
     * result leaves clubItems empty.
     */
    fun buildUserClubItems(result: SearchResult, keyWord: String, type: Int) {
        clubItems.clear()
        searchSessions(keyWord, 0)
        if (result.userClubItems.isNotEmpty()) {


            val itemHeader = SearchRecordItem()
            itemHeader.layoutType = 2
            // When type is 4, the header and rows get recordType 4; every other type uses 0.
            if (type == 4) {
                itemHeader.recordType = 4
            } else {
                itemHeader.recordType = 0
            }

            clubItems.add(itemHeader)

            for (i in result.userClubItems.indices) {
                val item = SearchRecordItem()
                item.layoutType = 0
                if (type == 4) {
                    item.recordType = 4
                } else {
                    item.recordType = 0
                }
                item.data = result.userClubItems[i]
                clubItems.add(item)
                // The header counts toward the size, so the loop stops after maxClubItems data
                // rows: with 8 results, 5 rows are added.
                if (clubItems.size == maxClubItems + 1) {
                    break
                }
            }

            val itemFooter = SearchRecordItem()
            itemFooter.layoutType = 3
            // The footer keeps recordType 0 even when type is 4.
            itemFooter.recordType = 0
            // The footer is hidden unless there are more results than shown: 5 results hide it,
            // and 6 or more show it.
            if (result.userClubItems.size < maxClubItems + 1) {
                itemFooter.isShowFooter = false
            }
            clubItems.add(itemFooter)


        }
    }

    /**
     * Sends one page of club-user rows with no cap and no footer; only page 0 gets a header, and
     * an empty result sends an empty list.
     */
    fun showUserClubResult(result: SearchResult, page: Int, type: Int) {

        if (result.userClubItems.isEmpty()) {
            val items = ArrayList<MultiItemEntity>()
            view.setNewData(items)
        } else {
            val items = ArrayList<MultiItemEntity>()
            for (i in result.userClubItems.indices) {
                val item = SearchRecordItem()
                item.layoutType = 0
                if (type == 4) {
                    item.recordType = 4
                } else {
                    item.recordType = 0
                }
                item.data = result.userClubItems[i]
                items.add(item)
            }
            if (page == 0) {
                val itemHeader = SearchRecordItem()
                itemHeader.layoutType = 2
                if (type == 4) {
                    itemHeader.recordType = 4
                } else {
                    itemHeader.recordType = 0
                }
                items.add(0, itemHeader)
            }
            view.setNewData(items)
        }

    }

    /**
     * Club rows use layoutType 4, and the page 0 header uses recordType 5; a null or empty item
     * list sends an empty list.
     */
    fun showClubResult(result: SearchClubResult, page: Int) {
        if (result.items != null && result.items.isNotEmpty()) {
            val items = ArrayList<MultiItemEntity>()
            for (i in result.items.indices) {
                val item = SearchRecordItem()
                item.layoutType = 4
                item.data = result.items[i]
                items.add(item)
            }

            if (page == 0) {
                val itemHeader = SearchRecordItem()
                itemHeader.layoutType = 2
                itemHeader.recordType = 5
                items.add(0, itemHeader)
            }
            view.setNewData(items)
        } else {
            val items = ArrayList<MultiItemEntity>()
            view.setNewData(items)
        }

    }


    /**
     * Rebuilds recordItems from the sorted, filtered records, keeping only P2P sessions. It then
     * always calls refreshList, so the view gets clubItems followed by these rows.
     */
    fun buildSessionItems(r: List<MsgIndexRecord>, searchkey: String) {
        recordItems.clear()
        if (r.isNotEmpty()) {
            val records = sortRecords(r, searchkey)
            for (i in records.indices) {
                if (records[i].sessionType == SessionTypeEnum.P2P) {
                    val item = SearchRecordItem()
                    item.layoutType = 1
                    item.data = records[i]
                    recordItems.add(item)
                }
                // This check runs after every record, P2P or not, so at most maxRecordItems rows
                // are added.
                if (recordItems.size == maxRecordItems) {
                    break
                }
            }

            // The header and footer are added only when at least one P2P row exists.
            if (recordItems.size > 0) {
                val itemHeader = SearchRecordItem()
                itemHeader.layoutType = 2
                itemHeader.recordType = 1
                recordItems.add(0, itemHeader)

                val itemFooter = SearchRecordItem()
                itemFooter.layoutType = 3
                itemFooter.recordType = 1
                // The footer test counts every sorted record, not only the P2P rows added above,
                // so non-P2P records can make the footer visible.
                if (records.size < maxRecordItems + 1) {
                    itemFooter.isShowFooter = false
                }
                recordItems.add(itemFooter)
            }
            refreshList()
        } else {
            refreshList()
        }
    }

    /**
     * Shows every non-Team record with a positive count under one header, without the P2P filter
     * or cap. An empty input sends nothing, while input that filters down to nothing still sends
     * the header alone.
     */
    fun showSessionResult(r: List<MsgIndexRecord>, searchkey: String) {
        if (r.isNotEmpty()) {
            val records = sortRecords(r, searchkey)
            val items = ArrayList<MultiItemEntity>()

            val itemHeader = SearchRecordItem()
            itemHeader.layoutType = 2
            itemHeader.recordType = 1
            items.add(0, itemHeader)

            for (i in records.indices) {
                val item = SearchRecordItem()
                item.layoutType = 1
                item.data = records[i]
                items.add(item)
            }
            view.setNewData(items)
        }
    }

    /**
     * Club rows always come before session rows.
     */
    private fun refreshList() {
        val items = ArrayList<MultiItemEntity>()
        items.addAll(clubItems)
        items.addAll(recordItems)
        view.setNewData(items)
    }

    // bubble sort in the records' natural order
    private fun sortRecords(list: List<MsgIndexRecord>, searchkey: String): List<MsgIndexRecord> {
        // Filtering runs first, so the sort only sees non-Team records with a positive count.
        val records = removeEmptyRecords(list, searchkey).toMutableList()
        // Adjacent records are swapped only when the first is strictly greater, so equal records
        // keep their input order. An empty or one-element list skips the loops.
        for (i in 0 until records.size - 1) {
            for (j in 0 until records.size - 1 - i) {
                if (records[j].compareTo(records[j + 1]) > 0) {
                    val record: MsgIndexRecord = records[j + 1]
                    records[j + 1] = records[j]
                    records[j] = record
                }
            }
        }
        return records
    }


    /**
     * The for loop walks the original list while records is reassigned to new lists, so removals
     * do not disturb the iteration. Each minus drops the first element equal to the removed one.
     */
    private fun removeEmptyRecords(list: List<MsgIndexRecord>, searchkey: String): List<MsgIndexRecord> {
        var records = list

        for (record in records) {
            if (record.count <= 0) {
                records = records - record
            }
        }
        return removeTeamRecords(records)
    }

    /**
     * Drops every Team session record, using the same reassign-while-iterating pattern as
     * removeEmptyRecords.
     */
    private fun removeTeamRecords(list: List<MsgIndexRecord>): List<MsgIndexRecord> {
        var records = list

        for (record in records) {
            if (record.sessionType == SessionTypeEnum.Team) {
                records = records - record
            }
        }
        return records
    }
}
