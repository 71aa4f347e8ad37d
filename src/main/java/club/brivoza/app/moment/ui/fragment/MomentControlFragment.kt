package club.brivoza.app.moment.ui.fragment

/**
 * Display state the moment screens share: whether the photo viewer is showing, whether it opens
 * with its mask, and whether a list video plays.
 */
class MomentControlFragment {

    class PlayState {
        private var active = false

        fun setActive(active: Boolean) {
            this.active = active
        }
    }

    companion object {
        @JvmStatic
        var photoShowing = false

        private var showMaskView = false

        @JvmStatic
        val videoPlayState = PlayState()

        @JvmStatic
        fun setNeedShowMaskView(show: Boolean) {
            showMaskView = show
        }
    }
}
