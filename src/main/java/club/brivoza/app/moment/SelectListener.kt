package club.brivoza.app.moment

import club.brivoza.app.common.select.model.SelectData

/**
 * A page told of a choice made in a select popup; the moments tab hands the choice on to each of
 * its pages that is one.
 */
interface SelectListener {
    fun onSelected(data: SelectData)
}
