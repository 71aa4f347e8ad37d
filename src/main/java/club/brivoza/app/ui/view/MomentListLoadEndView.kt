/*
 * A list footer shown when loading ends; it only supplies its own layout resource.
 */
package club.brivoza.app.ui.view

import club.brivoza.app.R
import club.brivoza.app.common.ui.LoadMoreEndView

/**
 * 无动态列表底部提示view
 */
class MomentListLoadEndView : LoadMoreEndView() {

    override fun getLayoutId(): Int = R.layout.view_moment_list_load_end

}
