/*
 * Shows certification entries as rows that can unfold to reveal a second description, a button and
 * tips. convert fills the static text and icon and registers child clicks. onBindViewHolder runs
 * convert first and then sets visibility, since only it knows which row is chosen.
 * setExpandedPosition records the tapped row, flips that entity's isExpended and redraws all rows,
 * while collapse and expand keep isExpended in step with what is shown.
 */
package club.brivoza.app.usercenter.ui.adapter

import android.view.View
import android.widget.ImageView

import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.CertItemEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CertItemAdapter : BaseQuickAdapter<CertItemEntity, BaseViewHolder>(R.layout.adapter_cert_sugar_item) {

    /**
     * List index of the last tapped row, not an adapter position; -1 means nothing has been tapped
     * yet, so binds leave the layout's own visibility.
     */
    private var expandedPosition: Int = -1

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Only view type 0 rows are adjusted, and header positions are subtracted to turn the
        // adapter position into a list index.
        if (holder.itemViewType == 0 && expandedPosition >= 0) {
            val entity = getItem(position - headerLayoutCount)

            if (position - headerLayoutCount != expandedPosition) {
                collapse(holder, entity!!)
            } else {
                // The chosen row shows the state kept on its entity, which setExpandedPosition toggles.
                if (entity!!.isExpended) expand(holder, entity) else collapse(holder, entity)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: CertItemEntity) {
        helper.setText(R.id.title_cert_sugar, item.title)

        helper.setText(R.id.description_cert_sugar, item.description)
        helper.setText(R.id.description_cert_sugar_2, item.description2)
        helper.setImageResource(R.id.icon_cert_sugar, item.icon)

        helper.addOnClickListener(R.id.btn_cert_sugar_2)
        helper.addOnClickListener(R.id.corner_icon_cert_sugar)
    }

    /**
     * Example: tapping row 2 sets the index to 2 and flips its flag to true, so it expands;
     * tapping it again flips the flag back and it collapses; tapping row 3 instead expands row 3,
     * and row 2 is collapsed when it rebinds.
     */
    fun setExpandedPosition(viewHolder: BaseViewHolder, position: Int) {
        expandedPosition = position
        getItem(position)?.let { it.isExpended = !it.isExpended }
        notifyDataSetChanged()
    }

    private fun collapse(helper: BaseViewHolder, entity: CertItemEntity) {
        helper.getView<View>(R.id.description_cert_sugar_2)?.visibility = View.GONE
        helper.getView<View>(R.id.gap_cert_sugar)?.visibility = View.GONE
        helper.getView<View>(R.id.btn_cert_sugar_2)?.visibility = View.GONE
        helper.getView<ImageView>(R.id.corner_icon_cert_sugar)?.setImageResource(R.drawable.ic_secondarrow_down)
        helper.getView<View>(R.id.tips_cert_sugar)?.visibility = View.GONE
        entity.isExpended = false
    }

    private fun expand(helper: BaseViewHolder, entity: CertItemEntity) {
        helper.getView<View>(R.id.description_cert_sugar_2)?.visibility = View.VISIBLE
        helper.getView<View>(R.id.gap_cert_sugar)?.visibility = View.VISIBLE
        helper.getView<View>(R.id.btn_cert_sugar_2)?.visibility = View.VISIBLE
        helper.getView<ImageView>(R.id.corner_icon_cert_sugar)?.setImageResource(R.drawable.ic_secondarrow_up)
        // Tips stay hidden for the 综合 entry even when it is expanded.
        if (entity.title == "综合") {
            helper.getView<View>(R.id.tips_cert_sugar)?.visibility = View.GONE
        } else {
            helper.getView<View>(R.id.tips_cert_sugar)?.visibility = View.VISIBLE
        }
        entity.isExpended = true
    }
}
