/*
 * Holds one user's profile as returned in a CommonResult: raw nullable fields plus getters that
 * turn them into display text. Name display runs through getShowName, which reads the memo from
 * UserModule and then uses isAlias to choose between memo, alias and getNickName, trimming
 * whichever wins. Self detection combines a BaseConfig.uid comparison with a flag set through
 * setSelf.
 */
package club.brivoza.app.arrangement.model.entity

import android.text.TextUtils

import club.brivoza.app.user.UserModule

import com.ch.base.BaseConfig
import com.ch.base.net.result.CommonResult

import java.util.ArrayList

/**
 * 缘分一 用户信息(含有头像)
 * 查看其他用户信息都用这个实体类，带不同的匿名状态返回参数
 */
class SAnonymousUserVO : CommonResult {
    /**
     * 自己
     */
    private var isSelf: Boolean = false
    fun setSelf(isSelf: Boolean) {
        this.isSelf = isSelf
    }

    /**
     * True when id matches BaseConfig.uid or the local flag is set, so setSelf(false) cannot clear
     * a uid match.
     */
    fun isSelf(): Boolean {
        return BaseConfig.uid == id || isSelf
    }

    /**
     * 用户id
     */
    var id: String? = null

    /**
     * 头像
     */
    var icon: String? = null
    /**
     * 头像GIF
     */
    var iconGif: String? = null
    /**
     * 头像VIDEO
     */
    var iconVideo: String? = null
    /**
     * 昵称
     */
    private var nickName: String? = null
    fun setNickName(nickName: String?) {
        this.nickName = nickName
    }

    /**
     * An empty or null nickname falls back to the id as text, which is "null" when id is null.
     * Otherwise leading and trailing chars up to space are trimmed, e.g. "  Amy\n" gives "Amy".
     */
    fun getNickName(): String? {
        return if (TextUtils.isEmpty(nickName)) {
            "$id"
        } else nickName?.trim { it <= ' ' }
    }

    /**
     * 性别
     */
    var gender: String? = null
    /**
     * 年龄
     */
    var age: String? = null

    /**
     * 个人介绍
     */
    var subInfo: String? = null

    /**
     * 距离
     */
    var distance: String? = null
    /**
     *
     * 情感状态
     */
    var emotionStatus: String? = null
    /**
     * 星座
     */
    var constellation: String? = null
    /**
     * 情感观
     */
    var loveViewpoint: String? = null
    /**
     * Maps "unknow" and null to 未测试 and "secrecy" to 保密; any other value is returned unchanged.
     */
    fun getLovePoint(): String {
        if (loveViewpoint == "unknow") {
            return "未测试"
        }
        if (loveViewpoint == "secrecy") {
            return "保密"
        }
        return loveViewpoint ?: "未测试"
    }

    /**
     * 经历
     */
    var career0: String? = null
    var career1: String? = null
    /**
     * 匿名头像
     */
    var anonymousAlbums: ArrayList<AnonymousAlbumVO>? = null
    /**
     * 认证模式
     */
    var certMode: String? = null
    /**
     * 是否匿名开关
     */
    var anonymous = false
    var black = false

    /**
     * 别名
     */
    var alias: String? = null
    fun isFemale(): Boolean {
        return "female".equals(gender, ignoreCase = true)
    }

    fun genderStr(): String {
        return if ("female".equals(gender, ignoreCase = true)) "她" else "他"
    }

    /**
     * Example: anonymous false, alias empty, memo "Bob " gives "Bob". Once alias is set or
     * anonymous is true, the memo is ignored and the alias is shown, or the nickname if the alias
     * is empty.
     */
    fun getShowName(): String {
        val remark = UserModule.sharedController().getMemo(id.toString())
        if (!isAlias()) { //非别名，优先查看备注名，没备注名，取Nickname
            return if (!TextUtils.isEmpty(remark)) remark.trim { it <= ' ' } else getNickName() ?: ""
        }
        return if (TextUtils.isEmpty(alias)) {
            getNickName() ?: ""
        } else alias?.trim { it <= ' ' } ?: ""
    }

    fun isAlias(): Boolean {
        return anonymous || !TextUtils.isEmpty(alias)
    }

    fun isCustomAlias(): Boolean {
        return "custom" == aliasType
    }

    /**
     * 角色别名类型
     * custom：自定义
     */
    var aliasType: String? = null
    /**
     * 愿望
     */
    var wish: String? = null
    /**
     * 愿望图片
     */
    var wishDoodles: ArrayList<WishDoodle>? = null
    /**
     * 匿名缘分局状态
     */
    var applyState: String? = null
    /**
     * 缘分状态
     */
    var wishInPool: Boolean? = null
    /**
     * 隐私查看开关
     */
    var viewPrivacy: Boolean? = null

}
