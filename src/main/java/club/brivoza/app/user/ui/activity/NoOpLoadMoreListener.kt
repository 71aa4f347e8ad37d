/*
 * Load-more listener that ignores every request.
 */
package club.brivoza.app.user.ui.activity

import com.chad.library.adapter.base.BaseQuickAdapter

internal object NoOpLoadMoreListener : BaseQuickAdapter.RequestLoadMoreListener {
    override fun onLoadMoreRequested() {
    }
}
