package club.brivoza.app.user.utils

import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.result.SUnReadResult
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback

/**
 * 系统消息未读：向服务器取未读分组，把结果交给登记的回调（按 tag 登记、按 tag 移除）；
 * 某组消息读过后通知登记的分组回调。
 */
class SysMsgUnReadHelper private constructor() {

    companion object {
        private val sharedInstance by lazy { SysMsgUnReadHelper() }

        fun getInstance(): SysMsgUnReadHelper = sharedInstance

        fun getInstanceLazy(): SysMsgUnReadHelper = sharedInstance
    }

    private val unReadCallbacks = LinkedHashMap<String, (Boolean, APIStatus?, SUnReadResult?) -> Unit>()
    private val messageGroupCallbacks = LinkedHashMap<String, (String) -> Unit>()

    /** 登记未读回调；loadNow 为 true 时立即取一次（needDetail 决定是否带各组详情）。 */
    fun addUnReadCallback(tag: String, needDetail: Boolean, loadNow: Boolean, callback: (Boolean, APIStatus?, SUnReadResult?) -> Unit) {
        unReadCallbacks[tag] = callback
        if (loadNow) {
            refreshUnRead(needDetail) {}
        }
    }

    fun addMessageGroupCallback(tag: String, callback: (String) -> Unit) {
        messageGroupCallbacks[tag] = callback
    }

    fun removeCallbacks(tag: String) {
        unReadCallbacks.remove(tag)
        messageGroupCallbacks.remove(tag)
    }

    /** 某组消息已读：通知每个分组回调。 */
    fun markMessageGroupRead(messageGroup: String) {
        for (callback in ArrayList(messageGroupCallbacks.values)) {
            callback(messageGroup)
        }
    }

    fun refresh() {
        refreshUnRead(true) {}
    }

    /** 取未读分组，结果交给每个未读回调，最后调用 done。 */
    fun refreshUnRead(needDetail: Boolean, done: () -> Unit) {
        UserModule.sharedController().getUnreadMessages(needDetail, object : ApiCallback<SUnReadResult>() {
            override fun onSuccess(result: SUnReadResult?) {
                for (callback in ArrayList(unReadCallbacks.values)) {
                    callback(true, null, result)
                }
            }

            override fun onFailed(status: APIStatus?) {
                for (callback in ArrayList(unReadCallbacks.values)) {
                    callback(false, status, null)
                }
            }

            override fun onFinish() {
                done()
            }
        })
    }
}
