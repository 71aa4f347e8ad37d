/*
 * Describes a wish label with its name, new-wish count and icons; labels compare and hash by name
 * alone, and a null name hashes to 0.
 */
package club.brivoza.app.arrangement.model.entity

import java.io.Serializable
import java.util.ArrayList

/**
 * 搜索心愿标签
 */
class SWishLabelVO : Serializable {

  var name: String? = null

  /**
   * 新增心愿数量
   */
  var newWishCount: Int? = null

  var wishLabelIcons: ArrayList<SWishLabelIconVO>? = null

  override fun equals(other: Any?): Boolean {
    return if (other is SWishLabelVO) {
      this.name == other.name
    } else {
      super.equals(other)
    }
  }

  override fun hashCode(): Int {
    var result = name?.hashCode() ?: 0
    return result
  }


}
