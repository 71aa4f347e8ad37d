/*
 * Result holding recommended coterie strings, or null when none are returned.
 */
package club.brivoza.app.moment.model.result

import com.ch.base.net.result.CommonResult

class GetCoterieCmsRecommend(

    var recommends: List<String>? = null

) : CommonResult
