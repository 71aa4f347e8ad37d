/*
 * Carries one wish search result and drives its countdown through CountDownItem. The countdown
 * shows either the wish timer or the follow timer, and getLeftTime and setLeftTime choose between
 * them with the same test. pause freezes writes to both timers. followNum is abbreviated on read,
 * and equality uses the name when an alias is in use, otherwise userId.
 */
package club.brivoza.app.arrangement.model.entity

import android.os.SystemClock

import club.brivoza.app.arrangement.adapter.CountDownItem

import com.ch.base.net.annotation.ExcludeSerialized
import com.ch.base.net.result.CommonResult

import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.floor

/**
 * 搜索心愿单元
 */
class SWishItemVO : CommonResult, CountDownItem {

  var activeTime: String? = null
  var age: String? = null
  var certMode: String? = null
  var constellation: String? = null
  var distance: String? = null
  var gender: String? = null
  var name: String? = null
  var subInfo: String? = null
  var icon: String? = null
  var userId: String? = null
  var wish: String? = null
  var wishId: String? = null
  var wishFireRestTime: Long = 0L
  var wishDoodles: ArrayList<WishDoodle>? = null
  var followfireRestTime: Long = 0L
  var chatDrawFlag: Boolean = false
  var pauseCountDown: Boolean = false
  var joinTypes: ArrayList<JoinTypesEnum>? = null

  /**
   * 沟通数量，读取时超过9999按k/w缩写
   */
  var followNum: String = "0"

    get() {

      // toFloat throws NumberFormatException if the stored text is not numeric; values up to 9999
      // are returned unchanged.
      val numFloat = field.toFloat()

      return when {
        numFloat > 9999 && numFloat <= 99999 -> {
          val decimalFormat = DecimalFormat("0.#k")
          decimalFormat.roundingMode = RoundingMode.DOWN
          // Example: 12345 gives 123.45, then 12.345, floored to 12, formatted as 12k.
          decimalFormat.format(floor((numFloat / 100).toDouble() / 10))
        }
        numFloat > 99999 -> {
          val decimalFormat = DecimalFormat("0.#w")
          decimalFormat.roundingMode = RoundingMode.DOWN
          // Example: 123456 gives 123.456, then 12.3456, floored to 12, formatted as 12w.
          decimalFormat.format(floor((numFloat / 1000).toDouble() / 10))
        }
        else -> field
      }
    }

  /**
   * 是否使用别名
   */
  var useAlias: Boolean? = null

  /**
   * 是否是新约想
   */
  var newWish: Boolean? = null

  /**
   * 是否已经关注
   */
  var follow: Boolean = false

  var contentMd5: String? = null

  /**
   * 情感状况
   */
  var emotionStatus: String? = null

  /**
   * 命中次数 (后台不传默认命中一次)
   */
  var hitCount: Int = 1

  @ExcludeSerialized
  var _forMyHandsUpList: Boolean = false

  /**
   * Read from the boot-time monotonic clock when the object is constructed, and returned by
   * getDateTime.
   */
  @ExcludeSerialized
  var _getDateTime: Long = SystemClock.elapsedRealtime()

  override fun getTaskId(): String {
    // A missing wishId becomes the fixed id -1.
    return wishId ?: "-1"
  }

  // 我的举手列表中，关注倒计时更早结束（或无心愿倒计时）且未抽取聊天时，以关注倒计时为准
  override fun getLeftTime(): Long {
    return if (_forMyHandsUpList && (wishFireRestTime > 0 && followfireRestTime < wishFireRestTime || wishFireRestTime <= 0) && !chatDrawFlag) {
      followfireRestTime
    } else {
      wishFireRestTime
    }
  }

  override fun getDateTime(): Long {
    return _getDateTime
  }

  override fun setLeftTime(leftTime: Long) {
    // Writes go to the same field getLeftTime reads, chosen by the same test; once pause() sets
    // the flag, every write is dropped.
    if (pauseCountDown) return
    if (_forMyHandsUpList && (wishFireRestTime > 0 && followfireRestTime < wishFireRestTime || wishFireRestTime <= 0) && !chatDrawFlag) {
      followfireRestTime = leftTime
    } else {
      wishFireRestTime = leftTime
    }
  }

  override fun getContent() = wish ?: ""


  fun isFemale(): Boolean {
    return "female" == gender
  }


  override fun equals(other: Any?): Boolean {
    return if (other is SWishItemVO) {
      if (useAlias == true) {
        this.name == other.name
      } else {
        // Without an alias, a non-null userId decides equality; with a null userId only the same
        // instance is equal.
        this.userId ?.let { this.userId == other.userId} ?: super.equals(other)
      }
    } else {
      super.equals(other)
    }
  }

  override fun hashCode(): Int {
    // Hashes what equals compares: the name with an alias, otherwise userId, or identity when null.
    return if (useAlias == true) name?.hashCode() ?: 0 else userId?.hashCode() ?: super.hashCode()
  }

  fun canShowHandsUpTips(): Boolean {

    // True only when joinTypes holds exactly one entry and it is follow; a null list gives false.
    return joinTypes?.run {
      this.size == 1 && this[0] == JoinTypesEnum.follow
    } == true
  }

  override fun pause() {
    pauseCountDown = true
  }

}
