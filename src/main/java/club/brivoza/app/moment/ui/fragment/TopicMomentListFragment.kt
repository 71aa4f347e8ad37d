/*
 * Shows a moment list for a hosted topic; newInstance stores the MomentListFragmentParam under
 * "PARAM", and listType is set to 3 when the fragment is constructed.
 */
package club.brivoza.app.moment.ui.fragment

import android.os.Bundle

import club.brivoza.app.moment.model.entity.MomentListFragmentParam

import java.io.Serializable

// 话题托管，秀场列表
class TopicMomentListFragment : MomentListFragment() {

    companion object {
        fun newInstance(momentListFragmentParam: MomentListFragmentParam): TopicMomentListFragment {
            val fragment = TopicMomentListFragment()
            val argument = Bundle()
            argument.putSerializable("PARAM", momentListFragmentParam as Serializable)
            fragment.arguments = argument
            return fragment
        }
    }

    init {
        listType = 3
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Passes true whatever the hint is, so the list counts as visible on every call.
        setVisibleToUser(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
