/*
 * A photo gallery for anonymous album photos. It reuses MyPhotoGalleryActivity but keeps its
 * bottom controls hidden. Deleting removes the current photo on the server, then locally. It then
 * sends a local broadcast with the photo's id and closes the gallery once no photos remain.
 */
package club.brivoza.app.arrangement.ui.activity

import android.content.Intent
import android.view.View

import club.brivoza.app.arrangement.model.entity.AnonymousAlbumVO
import club.brivoza.app.photo.ui.MyPhotoGalleryActivity
import club.brivoza.app.user.UserModule

import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils

class MyAliasPhotoGalleryActivity : MyPhotoGalleryActivity<AnonymousAlbumVO>() {

    /**
     * The super call runs first, so both views stay hidden whatever the base class shows. This
     * method runs again after each deletion.
     */
    override fun showBottomLayout() {
        super.showBottomLayout()
        ll_bottom.visibility=View.GONE
        btn_reset_fire.visibility=View.GONE
    }

    override fun deletePhoto() {
        // With no photos left, the activity closes instead of indexing into an empty list.
        if(mPics.size<=0){
            finish()
            return
        }
        // The photo is captured before the request, so its id is still available for the broadcast
        // after removal.
        val photo = mPics[mCurrentItemPosition]
        showProgress()
        UserModule.sharedController().deleteImage(photo.id,object :ApiCallback<CommonResult>(){
            override fun onSuccess(result: CommonResult?) {
                super.onSuccess(result)
                ToastUtils.showShort("删除成功")
                mPics.removeAt(mCurrentItemPosition)
                previewAdapter.notifyDataSetChanged()
                //发送广播，给别名相册详情
                var intent = Intent()
                // Listeners receive the deleted id under this action so they can drop the photo
                // from their own views.
                intent.action= "Broadcast_ALIAS_PHOTO_DELETE"
                intent.putExtra("ExtraKey_EXTRA_IMG_ID", photo.id)
                LocalBroadcasts.sendIntent(intent)
                if(mPics.isEmpty()){
                    finish()
                }
                showBottomLayout()
            }
            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                ToastUtils.showShort(status.message)
            }
            // onFinish hides the progress dialog after both success and failure.
            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })

    }

    companion object

}
