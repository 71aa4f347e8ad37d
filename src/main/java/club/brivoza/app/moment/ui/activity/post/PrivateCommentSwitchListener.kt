/*
 * Shared stateless listener for the private-comment switch. Each change, on or off, only sends one
 * tracking event and changes no state.
 */
package club.brivoza.app.moment.ui.activity.post

import android.widget.CompoundButton

import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker

object PrivateCommentSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        GrowingTracker.newEventBuilder(EventNames.privateCommentSwitch).track2()
    }
}
