/*
 * Read-only version of the alias photo gallery for the wish screen. launch passes the target user,
 * gender, photos, start index and mute flag as extras, starts it for a result with UPDATE_USER_VO
 * and plays a zoom-in animation. Editing is turned off in two ways: with the ALLOW_EDITING extra,
 * and by setting the adapter's allowEdit to false after the base class has set up its data.
 */
package club.brivoza.app.arrangement.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import club.brivoza.app.R
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.common.ui.activity.UserPhotoGalleryActivity

class WishMineAliasPhotoGalleryActivity : AliasPhotoGalleryActivity() {
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Set after super.initData so it overrides whatever the base class configured.
        mAdapter.allowEdit = false
    }

    companion object {
        fun <T : SUserImageVO> launch(
            activity: Activity, targetUserId: String,
            isFemale: Boolean, targetPics: ArrayList<T>, position: Int,
            mutePlay: Boolean
        ) {
            val intent = Intent(activity, WishMineAliasPhotoGalleryActivity::class.java)
            intent.putExtra("ALLOW_EDITING", false)
            intent.putExtra("EXTRA_TARGET_USER_ID", targetUserId)
            intent.putExtra("EXTRA_TARGET_IS_FEMALE", isFemale)
            intent.putExtra("EXTRA_TARGET_PICS", targetPics)
            // The position indexes targetPics, which callers pass without any add-button entry.
            intent.putExtra("EXTRA_POSITION", position)
            intent.putExtra("MUTE_PLAY", mutePlay)
            activity.startActivityForResult(intent, UserPhotoGalleryActivity.UPDATE_USER_VO)
            activity.overridePendingTransition(R.anim.zoom_enter, 0)
        }
    }
}
