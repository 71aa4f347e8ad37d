/*
 * Shows the reduce-score rules in a two-column table. newInstance stores a ReduceRuleEntity under
 * "DATA", and initView sets up a two-span grid with a spacing decoration. initData reads the
 * entity back, fills two tip texts from its title and prompt, and hands its actions list to the
 * stripe adapter unchanged.
 */
package club.brivoza.app.usercenter.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.ReduceRuleEntity
import club.brivoza.app.usercenter.ui.adapter.SweetRuleReduceScoreStripeAdapter
import com.ch.base.utils.AppUtils
import com.ch.chui.ui.fragment.BaseFragment

class SweetRuleReduceScoreFragment : BaseFragment() {

    companion object {
        fun newInstance(reduceRule: ReduceRuleEntity): SweetRuleReduceScoreFragment {
            return SweetRuleReduceScoreFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("DATA", reduceRule)
                }
            }
        }
    }

    private val adapter =
        SweetRuleReduceScoreStripeAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_sweet_rule_reduce_score
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    override fun initView(view: View?) {
        val recycler = requireView().findViewById<RecyclerView>(R.id.recycler_sweet_reduce_score_table)
        val layoutManager = GridLayoutManager(activity, 2)
        recycler.layoutManager = layoutManager

        recycler.addItemDecoration(ReduceScoreItemDecoration(1f))
        adapter.bindToRecyclerView(recycler)
    }

    override fun bindListeners() {
    }

    /**
     * With no arguments nothing is filled. Unlike the add-score table, no header cells are added
     * here. The grid lays out the actions in adapter order, two per row.
     */
    override fun initData(view: View?, bundle: Bundle?) {
        val args = arguments ?: return
        val data = args.getSerializable("DATA") as ReduceRuleEntity
        requireView().findViewById<TextView>(R.id.tv_sweet_reduce_score_tips1).text =
            data.title
        requireView().findViewById<TextView>(R.id.tv_sweet_reduce_score_tips2).text =
            data.prompt
        adapter.setNewData(data.actions)
    }

    /**
     * 兑换表格item样式
     */
    inner class ReduceScoreItemDecoration(dp: Float) : RecyclerView.ItemDecoration() {
        private val space = AppUtils.dipToPx(dp)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Spacing works as in the add-score table: every cell gets right and bottom gaps,
            // except that cells where (position + 1) is even sit in the right column and lose the
            // right gap. Example: position 1 gives 2 % 2 == 0, so its right offset is 0.
            val childAdapterPosition = parent.getChildAdapterPosition(view)
            outRect.right = space
            outRect.bottom = space
            if ((childAdapterPosition + 1) % 2 == 0) {
                outRect.right = 0
            }
        }

    }
}
