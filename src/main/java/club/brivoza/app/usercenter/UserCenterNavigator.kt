/*
 * Gathers the user-center screen launches in one class. Each method takes the calling Activity and
 * hands it, with any arguments, straight to the target activity's static start method. The class
 * holds no state, so the methods can be called in any order.
 */
package club.brivoza.app.usercenter

import android.app.Activity

import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.recommend.model.entity.SRecommendItemVO
import club.brivoza.app.user.ui.activity.UserDetailAlbumActivity
import club.brivoza.app.usercenter.model.entity.SSweetConfigVO
import club.brivoza.app.usercenter.ui.activity.MyAlbumActivity
import club.brivoza.app.usercenter.ui.activity.MySweetActivity
import club.brivoza.app.usercenter.ui.activity.ReadFireImageListActivity
import club.brivoza.app.usercenter.ui.activity.SettingActivity
import club.brivoza.app.usercenter.ui.activity.SweetRuleActivity

import java.util.ArrayList

class UserCenterNavigator {

    /**
     * 打开设置界面
     */
    fun openSettings(activity: Activity) {
        SettingActivity.start(activity);
    }

    /**
     * 打开设置界面
     */
    fun openSettingsFor(activity: Activity, from: String?) {
        // Opens the same screen as openSettings but also passes the nullable from value on
        // unchanged; SettingActivity decides what it does with it.
        SettingActivity.start(activity, from)
    }

    /**
     * 打开我的甜心页面
     */
    fun openMySweet(activity: Activity) {
        MySweetActivity.start(activity)
    }

    /**
     * 打开甜心规则页面
     */
    fun openSweetRule(activity: Activity, sSweetConfigVO: SSweetConfigVO) {
        SweetRuleActivity.start(activity,sSweetConfigVO)
    }

    /**
     * 打开点火列表
     */
    fun openFireImageList(activity: Activity, imageId: String) {
        ReadFireImageListActivity.start(activity,imageId)
    }
    /**
     * 打开用户相册
     */
    fun openUserAlbum(activity: Activity,pics: java.util.ArrayList<SUserImageVO>
                      ,mUserInfo: SRecommendItemVO) {
        // The picture list and the user info travel together, so the album screen gets both from
        // one call.
        UserDetailAlbumActivity.start(activity, pics, mUserInfo)
    }

    /**
     * 打开我的相册
     */
    fun openMyAlbum(activity: Activity,type:Int,pics: ArrayList<SUserImageVO>) {
        // The argument order flips here: this method takes type before pics, but the start call
        // gets pics first and type last.
        MyAlbumActivity.start(activity,pics,type)
    }

}
