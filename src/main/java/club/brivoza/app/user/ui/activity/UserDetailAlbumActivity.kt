/*
 * Shows another user's album in a compact grid, reusing the album screen it extends, with a
 * "her"/"his" album title chosen from the SRecommendItemVO passed under "mUserInfo". The upload
 * prompt and right-hand title action are hidden. Touch coordinates recorded in initListener place
 * the popup shown on a video's long click. Praise broadcasts update the matching image in both the
 * adapter list and the user's pics, and refresh broadcasts mark an image as fired in both. Clicks
 * open the user's photo viewer at the tapped position.
 */
package club.brivoza.app.user.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.R
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.common.ui.adapter.GalleryAlbumAdapter
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.recommend.model.entity.SRecommendItemVO
import club.brivoza.app.user.UserBroadcasts
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.ui.activity.MyAlbumActivity
import com.ch.base.utils.AppUtils

class UserDetailAlbumActivity : MyAlbumActivity() {

    private var recommendItem: SRecommendItemVO? = null

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        // Cell width is the screen width minus a 30dp margin, split across spanCount; for example,
        // a 1080px screen at 3x density loses 90px, so 3 columns give 330px cells. This replaces
        // the adapter built by super.initView, so it must be attached to the RecyclerView again.
        mAlbumAdapter = GalleryAlbumAdapter(activity, (AppUtils.getScreenWidth() - AppUtils.dipToPx(30.0f)) / spanCount, 0, this)
        mAlbumAdapter.isCompact = true
        findViewById<RecyclerView>(R.id.rv_my_album_conunt).adapter = mAlbumAdapter
    }

    override fun initListener() {
        // The last touch point is stored so onAlbumLongClick can anchor its popup where the finger
        // was.
        MomentHelper.attachTouchListener(findViewById<RecyclerView>(R.id.rv_my_album_conunt)) { x, y ->
            touchX = x
            touchY = y
        }
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // The extra key must match the one written by start().
        recommendItem = intent.getSerializableExtra("mUserInfo") as SRecommendItemVO
        if (recommendItem != null && recommendItem!!.isFemale) {
            mSDKTitleBar?.setTitle("她的相册")
        } else {
            mSDKTitleBar?.setTitle("他的相册")
        }
        // The empty label with no listener, together with the empty onRightClicked, leaves the
        // right action inert.
        mSDKTitleBar.setRightLabel("", null, 1)
        findViewById<TextView>(R.id.t_my_album_empty_upload).visibility = View.GONE
    }

    override fun onRightClicked() {}

    override fun provideBroadcastActions(): Array<String> {
        val actions = super.provideBroadcastActions()
        // This action is placed ahead of the parent's actions so both sets are still received; a
        // null parent result leaves only this one.
        return if (actions == null) arrayOf("SYNC_PARISE") else arrayOf("SYNC_PARISE").plus(actions)
    }

    override fun onReceiveBroadcast(action: String, intent: Intent) {
        if (action == "SYNC_PARISE") {
            // Keep the praise state of the matching image in sync in both the adapter and the user info
            if (intent.hasExtra("img_id")) {
                val imgId = intent.getStringExtra("img_id")
                val praised = intent.getBooleanExtra("praised", false)
                val praisedCount = intent.getIntExtra("praiseCount", 0)
                // Only the first image whose id matches is updated, and the whole list is rebound.
                // The same change is applied to recommendItem's pics because the photo viewer is
                // opened from that object.
                mAlbumAdapter.images?.firstOrNull { it.id == imgId }?.apply {
                    this.praised = praised
                    this.praiseCount = praisedCount
                    mAlbumAdapter.notifyDataSetChanged()
                }
                recommendItem?.pics?.firstOrNull { it.id == imgId }?.apply {
                    this.praised = praised
                    this.praiseCount = praisedCount
                    mAlbumAdapter.notifyDataSetChanged()
                }
            }
        } else if (action == UserBroadcasts.BROADCAST_REFRESH_USER_ALBUM) {
            if (recommendItem != null) {
                // The photo id must be present and non-null, and nothing happens while
                // recommendItem is null.
                if (intent.hasExtra(UserBroadcasts.EXTRA_PHOTO_ID) && intent.extras!!.getSerializable(UserBroadcasts.EXTRA_PHOTO_ID) != null) {
                    val imageId = intent.extras!!.getString(UserBroadcasts.EXTRA_PHOTO_ID)
                    mAlbumAdapter.markFired(imageId)
                    recommendItem!!.firedImage(imageId)
                }
            }
        } else {
            super.onReceiveBroadcast(action, intent)
        }

    }

    /**
     * The adapter position is used directly as an index into recommendItem's pics. Only video
     * items show the popup, whose action opens the viewer with the flag set to true.
     */
    override fun onAlbumLongClick(imgId: String, position: Int) {
        val pics = recommendItem?.pics
        if (pics != null) {
            val vo = pics[position]
            if (vo != null && vo.isVideo) {
                MomentHelper.showMutePopup(findViewById<RecyclerView>(R.id.rv_my_album_conunt), touchX.toInt(), touchY.toInt()) {
                    UserModule.sharedFlow().openRecommendPhotos(activity, recommendItem, position, true, 1)
                }
            }
        }
    }

    override fun onAlbumClick(imgId: String, position: Int) {
        // This matches the long-click path except that the flag passed is false.
        UserModule.sharedFlow().openRecommendPhotos(activity, recommendItem, position, false, 1)
    }

    override fun onAlbumShowAll() {
        mAlbumAdapter.showAll()
    }

    companion object {
        /**
         * Both extras go into one intent; the user info is read back in initData under the same
         * key.
         */
        fun start(activity: Activity, pics: ArrayList<SUserImageVO>, mUserInfo: SRecommendItemVO) {
            val intent = Intent(activity, UserDetailAlbumActivity::class.java)
            intent.putExtra("DATAS", pics)
            intent.putExtra("mUserInfo", mUserInfo)
            activity.startActivity(intent)
        }
    }
}
