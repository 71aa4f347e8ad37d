/*
 * Renders the grouped area-code list: each row shows a group's first letter and a nested list of
 * that group's codes, built with a SearchAdapter. Taps in the nested list go to listener, which
 * AreaCodeActivity sets to itself.
 */
package club.brivoza.app.ui.areacode

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.session.model.entity.SFirstLetterVO
import club.brivoza.app.session.model.entity.SPhoneAreaCodeVO
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FirstLetterAdapter : BaseItemAdapter<SFirstLetterVO, BaseViewHolder>(R.layout.adapter_area_code_first_letter) {

    /**
     * Receives the tapped SPhoneAreaCodeVO; taps are dropped while it is null.
     */
    var listener: OnAreaCodeClickListener? = null

    override fun convert(helper: BaseViewHolder, item: SFirstLetterVO) {

        val context = helper.itemView.context

        helper.setText(R.id.tv_area_code_index, item.fistLetter)

        val rvList = helper.getView<View>(R.id.rv_list) as RecyclerView

        // A new nested adapter is bound each time a row is bound, so a recycled row never keeps
        // another group's items or click handler.
        val searchAdapter = SearchAdapter()
        rvList.layoutManager = LinearLayoutManager(context)
        searchAdapter.bindToRecyclerView(rvList)
        searchAdapter.setNewData(item.list)

        searchAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {

                // The code is looked up in item.list by position; a null list or a null entry ends
                // the click without a callback.
                val list = item.list ?: return
                val itemData = list[position] ?: return
                if(listener != null){
                    listener!!.onAreaCodeClick(itemData)
                }
            }

        })
    }

    interface OnAreaCodeClickListener{
        fun onAreaCodeClick(area : SPhoneAreaCodeVO)
    }
}
