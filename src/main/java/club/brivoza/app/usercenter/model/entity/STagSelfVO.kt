/*
 * A String list that also implements CommonResult, so one object serves as both a result and a
 * plain list.
 */
package club.brivoza.app.usercenter.model.entity

import com.ch.base.net.result.CommonResult

class STagSelfVO : ArrayList<String>(), CommonResult{

    /**
     * This override and the five after it only forward to ArrayList; element handling is exactly
     * the parent's.
     */
    override fun remove(element: String): Boolean {
        return super.remove(element)
    }

    override fun contains(element: String): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: String): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: String): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): String {
        return super.removeAt(index)
    }
}
