/*
 * Supplies a FlowLayout with a new TagLabel for each string, sized to wrap its text and spaced
 * from its neighbours.
 */
package club.brivoza.app.arrangement

import android.view.View
import android.view.ViewGroup
import club.brivoza.app.ui.view.TagLabel
import com.ch.base.utils.AppUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class TagLabelAdapter(mTags: List<String>, private val presenter: WishCardPresenter) : TagAdapter<String>(mTags) {

    override fun getView(parent: FlowLayout, position: Int, t: String?): View {
        val label = TagLabel(parent.context)
        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.WRAP_CONTENT,
            ViewGroup.MarginLayoutParams.WRAP_CONTENT
        )
        // The 5dp right and bottom margins space labels within a row and between wrapped rows.
        params.setMargins(0, 0, AppUtils.dipToPx(5f), AppUtils.dipToPx(5f))
        label.layoutParams = params
        label.setLabelText(t)
        return label
    }
}
