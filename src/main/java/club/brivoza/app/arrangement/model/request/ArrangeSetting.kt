/*
 * Carries a user's arrangement and wish settings as a token-authenticated JSON request, and also
 * serves as a result: target filters, wish details, alias choice, albums and doodles. Its helpers
 * derive display values from these fields. Icon getters combine the logged-in user's icons with
 * the chosen alias. Label getters turn gender, certification and badge codes into Chinese text.
 */
package club.brivoza.app.arrangement.model.request

import club.brivoza.app.arrangement.model.entity.AnonymousAlbumVO
import club.brivoza.app.arrangement.model.entity.UserAlias
import club.brivoza.app.arrangement.model.entity.ArrangeAge
import club.brivoza.app.arrangement.model.entity.WishDoodle
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.recommend.model.entity.MomentPicForWishBO
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.model.entity.BadgeEnum
import club.brivoza.app.utils.isNotEmpty

import com.ch.base.net.annotation.ExcludeSerialized
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam
import com.ch.base.net.result.CommonResult

class ArrangeSetting : BaseTokenParam(), JsonParam, CommonResult {

  var useAlias: Boolean? = null//是否使用临时头像
  /**
   * Stamped with the construction time in milliseconds and kept out of serialization, so it tracks
   * when this object was built locally.
   */
  @ExcludeSerialized
  var _getDataTime = System.currentTimeMillis()

  var targetGender: String? = null
  var targetAge: ArrangeAge? = null
  var career0: String? = null
  var career1: String? = null
  var targetLocL1: String? = null
  var targetLocL2: String? = null
  var distance: String? = null//距离筛选
  var targetDisMin: String? = null
  var targetWishFirst = false//愿望排序级别
  var timeFireLimit: Int? = null

  var targetCert: String? = null
  var targetCertBadges: ArrayList<BadgeEnum>? = null

  var wishJoinTypes: HashSet<String>? = null

  /**
   * 指定性别
   */
  var wishGender: String? = null
  var wishInDetail = false

  var wishFireRestTime: Long? = null
  var wishFollowCount: String? = null//多少人关注
  var wishHot = false//狂热愿望
  var wishViewCountS: String? = null//浏览量
  var wish: String? = null//自己的愿望,可能为空
  var wishId: String? = null//愿望id
  var wishLabels: ArrayList<String>? = null//标签举例
  var wishInPool: Boolean? = null
  var randomAlias: UserAlias? = null
  var customAlias: UserAlias? = null
  var useCustomAlias: Boolean? = null //是否使用了自定义头像
  var useSystemIcon: Boolean? = null//是否使用了系统头像
  var anonymousAlbums: ArrayList<AnonymousAlbumVO>? = null
  var pics: ArrayList<SUserImageVO>? = null
  var beArrangeAllowed: Boolean? = null
  var picTips: String? = null
  /**
   * Defaults to style 1 when no value is assigned.
   */
  var picTipsStyle: Int = 1
  var momentCount: Int? = null
  var momentAlbums: List<MomentPicForWishBO>? = null
  var shareRewardText: String? = null
  var wishDoodles: ArrayList<WishDoodle>? = null //涂鸦地址
    /**
     * Starts from the user's icon and swaps in `preIcon` while `iconPending` is set. When
     * `useAlias` is true, the custom alias's icon wins if `useCustomAlias` is true; otherwise the
     * random alias's icon is used. A null alias leaves the earlier choice in place.
     */
    fun getShowIcon(): String?{
      var icon = UserModule.sharedController().user.icon
      if(UserModule.sharedController().user.iconPending){
        icon = UserModule.sharedController().user.preIcon
      }
      if(this.useAlias == true){
        if(this.useCustomAlias == true){
          if(this.customAlias!=null){
            icon = this.customAlias!!.icon
          }
        }else{
          if(this.randomAlias!=null){
            icon = this.randomAlias!!.icon
          }
        }
      }
      return icon
    }
    /**
     * Same selection order as `getShowIcon`, applied to the gif fields (`iconGif`, `preGifIcon`,
     * alias `iconGif`).
     */
    fun getShowIconGif():String?{
      var icon = UserModule.sharedController().user.iconGif
      if(UserModule.sharedController().user.iconPending){
        icon = UserModule.sharedController().user.preGifIcon
      }
      if(this.useAlias == true){
        if(this.useCustomAlias == true){
          if(this.customAlias!=null){
            icon = this.customAlias!!.iconGif
          }
        }else{
          if(this.randomAlias!=null){
            icon = this.randomAlias!!.iconGif
          }
        }
      }
      return icon
    }
    /**
     * Same selection order again, applied to the video icon fields.
     */
    fun getShowIconVideo():String?{
      var icon = UserModule.sharedController().user.iconVideo
      if(UserModule.sharedController().user.iconPending){
        icon = UserModule.sharedController().user.preVideoIcon
      }
      if(this.useAlias == true){
        if(this.useCustomAlias == true){
          if(this.customAlias!=null){
            icon = this.customAlias!!.iconVideo
          }
        }else{
          if(this.randomAlias!=null){
            icon = this.randomAlias!!.iconVideo
          }
        }
      }
      return icon
    }

  /**
   * Only "male" and "female" narrow visibility. Null or any other value yields the unrestricted
   * label.
   */
  fun getTargetGenderString(): String {
    var genderStatus: String
    when (this.targetGender) {
      "male" -> {
        genderStatus = "仅男士可见"
      }
      "female" -> {
        genderStatus = "仅女士可见"
      }
      else -> genderStatus = "不限性别"
    }
    return genderStatus
  }

  /**
   * Same mapping as `getTargetGenderString`, applied to `wishGender`.
   */
  fun getWishGenderString(): String {
    var genderStatus: String
    when (this.wishGender) {
      "male" -> {
        genderStatus = "仅男士可见"
      }
      "female" -> {
        genderStatus = "仅女士可见"
      }
      else -> genderStatus = "不限性别"
    }
    return genderStatus
  }

  /**
   * Null or an unrecognized code falls through to the all-users label.
   */
  fun getTargetCertString(): String {
    var certStatus = ""
    certStatus = when (this.targetCert) {
        "real_sugar_cert" -> {
            "真人认证或SUGAR认证用户"
        }
        "sugar_cert" -> {
            "SUGAR认证用户"
        }
        else -> "所有用户"
    }
    return certStatus
  }

  /**
   * `targetCertBadges` must be non-null, or the `!!` throws a NullPointerException.
   */
  fun getTargetCertBadgesString(): String {
     return getTargetCertBadgesString(this.targetCertBadges!!)
  }

  /**
   * Each badge writes into a fixed slot, so the input order and duplicates do not matter. For
   * example, [powerV, realUser] and [realUser, powerV, powerV] both produce "真人/大V认证".
   */
  fun getTargetCertBadgesString(badges: ArrayList<BadgeEnum>): String{
    val certStatus = arrayOf("", "", "", "", "", "")
    badges.forEach {
      when (it) {
        BadgeEnum.realUser -> {
          certStatus[0] = "真人"
        }
        BadgeEnum.faceReal -> {
          certStatus[1] = "头像"
        }
        BadgeEnum.faceValue -> {
          certStatus[2] = "颜值"
        }
        BadgeEnum.richProve -> {
          certStatus[3] = "财富"
        }
        BadgeEnum.famousSchool -> {
          certStatus[4] = "名校"
        }
        BadgeEnum.powerV -> {
          certStatus[5] = "大V"
        }
        else -> {}
      }
    }
    // Joins the non-empty slots with "/" in slot order, skipping any badge the `when` ignored.
    var result = ""
    certStatus.forEach {
      if(it != ""){
          if(result != ""){
              result = "${result}/${it}"
          }else{
              result = it
          }
      }
    }
    // No recognised badge gives "所有人", and only `realUser` gives its own wording. Every other
    // combination gets the "认证" suffix.
    when(result){
      "" -> {
          result = "所有人"
      }
      "真人" -> {
          result = "真人识别"
      }
      else -> {
          result = "${result}认证"
      }
    }
    return result
  }

  //是否有心愿
  fun hasWish():Boolean{
      // A wish counts only when its text passes `isNotEmpty` and `wishFireRestTime` is not exactly
      // 0. A null time counts as still active, so a 0 time hides even a non-empty wish.
      return wish.isNotEmpty() && (wishFireRestTime == null || wishFireRestTime != 0L)
  }
}
