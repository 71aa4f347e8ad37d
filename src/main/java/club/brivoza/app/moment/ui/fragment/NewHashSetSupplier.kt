/*
 * Gives a new empty HashSet on every call, so two callers never share one.
 */
package club.brivoza.app.moment.ui.fragment

import club.brivoza.app.moment.model.request.CMomentBehaviorRecordVO

object NewHashSetSupplier: () -> HashSet<CMomentBehaviorRecordVO> {
    override fun invoke(): HashSet<CMomentBehaviorRecordVO> {
        return HashSet()
    }
}
