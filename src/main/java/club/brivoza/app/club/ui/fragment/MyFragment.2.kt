package club.brivoza.app.club.ui.fragment

import com.ch.chui.ui.fragment.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MyFragment : BaseFragment() {

    /**
     * Can be called from any thread; the show or hide callback always runs on the main thread,
     * after invoke has returned.
     */
    inner class ProgressToggleLambda : (Boolean)-> Unit {
        override fun invoke(show: Boolean) {
            GlobalScope.launch(Dispatchers.Main) {
                if (show) {
                    onFragmentShow()
                } else {
                    onFragmentHide()
                }
            }
        }
    }
}
