/*
 * Shared stateless listener for the in-nearby switch. Each change, on or off, only sends one
 * tracking event and changes no screen state.
 */
package club.brivoza.app.moment.ui.activity.post

import android.widget.CompoundButton

import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker

object InNearbySwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        GrowingTracker.newEventBuilder(EventNames.inNearbySwitch).track2()
    }
}
