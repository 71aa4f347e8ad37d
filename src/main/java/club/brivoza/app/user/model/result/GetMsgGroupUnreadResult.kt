/*
 * Result map from string keys to integer counts, typed as a CommonResult.
 */
package club.brivoza.app.user.model.result

import com.ch.base.net.result.CommonResult

class GetMsgGroupUnreadResult : HashMap<String, Int>(), CommonResult {}
