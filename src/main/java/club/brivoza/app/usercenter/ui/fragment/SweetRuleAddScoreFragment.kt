/*
 * Shows the add-score rules as a two-column table. newInstance stores a PlusRuleEntity in the
 * arguments under "DATA", and initView gives the list a two-span grid and a spacing decoration.
 * initData then reads the entity back, flattens it into cells and sets the tips text. Each two
 * consecutive strings form one table row, with the header titles first.
 */
package club.brivoza.app.usercenter.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.PlusRuleEntity
import club.brivoza.app.usercenter.ui.adapter.SweetRuleReduceScoreAdapter
import com.ch.base.utils.AppUtils
import com.ch.chui.ui.fragment.BaseFragment

class SweetRuleAddScoreFragment : BaseFragment() {

    companion object {
        fun newInstance(plusRuleEntity: PlusRuleEntity): SweetRuleAddScoreFragment {
            return SweetRuleAddScoreFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("DATA", plusRuleEntity)
                }
            }
        }
    }

    private val adapter =
        SweetRuleReduceScoreAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_sweet_rule_add_score
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    override fun initView(view: View?) {
        val recycler = requireView().findViewById<RecyclerView>(R.id.recycler_sweet_add_score_table)
        val layoutManager = GridLayoutManager(activity, 2)
        recycler.layoutManager = layoutManager

        recycler.addItemDecoration(AddScoreItemDecoration(1f))
        adapter.bindToRecyclerView(recycler)
    }

    override fun bindListeners() {
    }

    /**
     * With no arguments nothing is filled. Null titles, actions or scores become empty strings, so
     * every row keeps both of its cells. With null actions only the header row appears. Example:
     * two actions give six cells, which is three rows.
     */
    override fun initData(view: View?, bundle: Bundle?) {
        val args = arguments ?: return
        val data = args.getSerializable("DATA") as PlusRuleEntity
        val rules = mutableListOf<String>()
        rules.add(data.actionTitle ?: "")
        rules.add(data.scoreTitle ?: "")
        data.actions?.forEach {
            rules.add(it.action ?: "")
            rules.add(it.score ?: "")
        }
        adapter.setNewData(rules)

        requireView().findViewById<TextView>(R.id.tv_sweet_add_score_tips).text = data.prompt

    }

    /**
     * 兑换表格item样式
     */
    inner class AddScoreItemDecoration(dp: Float) : RecyclerView.ItemDecoration() {
        private val space = AppUtils.dipToPx(dp)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Every cell gets a 1dp gap on its right and bottom. Cells in the right column drop
            // the right gap so the row ends flush. Example: position 3 gives (3 + 1) % 2 == 0, so
            // its right offset is 0; position 2 keeps it.
            val childAdapterPosition = parent.getChildAdapterPosition(view)
            outRect.right = space
            outRect.bottom = space
            if ((childAdapterPosition + 1) % 2 == 0) {
                outRect.right = 0
            }
        }

    }
}
