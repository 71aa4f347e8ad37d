/*
 * Finishes an upload of exposed moment ids. Success merges the ids into the fragment's reported
 * set and removes the stored backlog. Failure stores the ids under that same key. onFinish then
 * clears the fragment's uploading flag.
 */
package club.brivoza.app.moment.ui.fragment

import club.brivoza.app.utils.UserStorage
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import kotlin.jvm.internal.Ref

class ExposureSaveCallback(private val momentIds: HashSet<Any>, private val fragment: MomentListFragment,
                           private val startPos: Int, private val endPos: Int, private val counter: Ref.IntRef): ApiCallback<CommonResult>() {

    override fun onSuccess(result: CommonResult?) {
        super.onSuccess(result)
        MomentListFragment.getReportedSetOf(fragment).addAll(momentIds)
        // Removing the key drops the whole stored backlog, not just these ids.
        UserStorage.remove("SPKeys_EXPOSURE_MOMENT_IDS")
    }

    override fun onFailed(status: APIStatus?) {
        super.onFailed(status)
        // Keep the unsent ids so they can be uploaded later
        UserStorage.put("SPKeys_EXPOSURE_MOMENT_IDS", momentIds)
    }

    override fun onFinish() {
        super.onFinish()
        // The flag is reset here rather than in onSuccess or onFailed.
        MomentListFragment.setExposureUploading(fragment, false)
    }
}
