/*
 * Batches behavior records in a set, so records equal by type, post and recommend flag appear
 * once.
 */
package club.brivoza.app.moment.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

import java.util.HashSet

class CMomentDurationVO(var records: HashSet<CMomentBehaviorRecordVO>) : BaseTokenParam(), JsonParam
