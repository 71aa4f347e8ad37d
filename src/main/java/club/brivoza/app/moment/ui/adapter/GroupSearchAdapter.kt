/*
 * Lists coterie search results, coloring the first case-sensitive match of the keyword inside each
 * name.
 */
package club.brivoza.app.moment.ui.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.model.entity.SMomentTabVO
import com.chad.library.adapter.base.BaseViewHolder

class GroupSearchAdapter : BaseItemAdapter<SMomentTabVO, BaseViewHolder>(R.layout.adapter_group_search_list_item) {
    private var keyword: String? = null

    override fun convert(helper: BaseViewHolder, item: SMomentTabVO) {
        // setKeyword must be called before a row with a name binds, because keyword is read with
        // !!. A null name gives -1 and no highlight.
        val indexOf = item.name?.indexOf(keyword!!, 0, false) ?: -1
        val ss = SpannableStringBuilder(item.name ?: "")
        // An empty keyword matches at index 0, so the empty check stops it from highlighting. For
        // example, name "Run Club" with keyword "Club" spans 4 to 8.
        if (indexOf >= 0 && !TextUtils.isEmpty(keyword)) {
            ss.setSpan(ForegroundColorSpan(Color.parseColor("#FFFC6656")), indexOf, indexOf + keyword!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        helper.setText(R.id.tv_group_search_list_item_name, ss)
    }


    fun setKeyword(key: String) {
        keyword = key
    }


}
