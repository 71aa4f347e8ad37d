/*
 * Holds one icon entry for a wish label; equality and hashing use only uid, so entries sharing a
 * uid, both null included, count as equal.
 */
package club.brivoza.app.arrangement.model.entity

import com.ch.base.net.result.CommonResult

/**
 * 搜索心愿标签 想你图标
 */
class SWishLabelIconVO(

  var gender: String? = null,
  var icon: String? = null,

  var uid: String? = null,
  /**
   * 是否使用别名
   */
  var useAlias: Boolean? = null,
  var wish: String? = null

) : CommonResult {


  override fun equals(other: Any?): Boolean {
    return if (other is SWishLabelIconVO){
      other.uid == this.uid
    }else{
      super.equals(other)
    }
  }

  override fun hashCode(): Int {
    return uid?.hashCode() ?: 0
  }
}
