/*
 * Receives elapsed-time values and fires once a value passes the fragment's exposure interval and
 * the tab name is not empty.
 */
package club.brivoza.app.moment.ui.fragment

import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import io.reactivex.functions.Consumer

class DelayDisposeConsumer(private val value: String, private val fragment: MomentListFragment): Consumer<Any> {
    override fun accept(t: Any) {
        // The emitted item must be a Number, or the cast throws.
        onTimeElapsed((t as Number).toLong())
    }

    fun onTimeElapsed(number: Long) {
        // The comparison is strict, so a value equal to the interval does not fire.
        if (number > MomentListFragment.getExposureIntervalMs(fragment) && value.isNotEmpty()) {
            GrowingTracker.newEventBuilder(EventNames.tabStay)
                    .addProperty(ParamKeys.showTab, value)
                    .track2()
            MomentListFragment.getRequestDisposable(fragment)?.dispose()
        }
    }
}
