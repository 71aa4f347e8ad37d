/*
 * Request body carrying a list of coterie ids for behavior reporting.
 */
package club.brivoza.app.moment.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

import java.util.ArrayList

class CTopicBehaviorRecordVO(val coteries: ArrayList<String>): BaseTokenParam(), JsonParam
