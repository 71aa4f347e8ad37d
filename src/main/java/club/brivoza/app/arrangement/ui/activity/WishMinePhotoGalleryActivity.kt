/*
 * Read-only version of the user photo gallery for the real-name album on the wish screen. launch
 * sends the same extras as the alias version except ALLOW_EDITING. Editing is turned off only by
 * setting allowEdit to false after the base class has initialised.
 */
package club.brivoza.app.arrangement.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import club.brivoza.app.R
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.common.ui.activity.UserPhotoGalleryActivity

class WishMinePhotoGalleryActivity : UserPhotoGalleryActivity<SUserImageVO>() {
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        mAdapter.allowEdit = false
    }

    companion object {
        fun <T : SUserImageVO> launch(
            activity: Activity, targetUserId: String,
            isFemale: Boolean, targetPics: ArrayList<T>, position: Int, mutePlay: Boolean
        ) {
            val intent = Intent(activity, WishMinePhotoGalleryActivity::class.java)
            intent.putExtra("EXTRA_TARGET_USER_ID", targetUserId)
            intent.putExtra("EXTRA_TARGET_IS_FEMALE", isFemale)
            intent.putExtra("EXTRA_TARGET_PICS", targetPics)
            intent.putExtra("EXTRA_POSITION", position)
            intent.putExtra("MUTE_PLAY", mutePlay)
            // Started for a result with UPDATE_USER_VO, with a zoom-in animation and no exit
            // animation.
            activity.startActivityForResult(intent, UserPhotoGalleryActivity.UPDATE_USER_VO)
            activity.overridePendingTransition(R.anim.zoom_enter, 0)
        }
    }
}
