/*
 * Shows the media of a moment being posted: pictures, videos and an add tile, each with its own
 * item type but all using the same layout. convert picks a binder by view type, and each binder
 * decides which child views show, loads the thumbnail and registers delete taps for the adapter's
 * child click callback.
 */
package club.brivoza.app.moment.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import club.brivoza.app.R
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.entity.MomentVideo
import club.brivoza.app.moment.model.entity.MomentVoteInterface
import com.ch.base.utils.glide.GlideImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MomentPostImageAdapter : BaseMultiItemQuickAdapter<MomentVoteInterface, BaseViewHolder>(ArrayList<MomentVoteInterface>()) {

    /**
     * Types 0, 1 and 2 share one layout, so only the visibility set in the binders tells them
     * apart.
     */
    init {
        addItemType(0, R.layout.view_moment_post_image_item)
        addItemType(1, R.layout.view_moment_post_image_item)
        addItemType(2, R.layout.view_moment_post_image_item)
    }

    override fun convert(helper: BaseViewHolder, item: MomentVoteInterface) {
        // 0: picture, 1: video, 2: add button
        when (helper.itemViewType) {
            // These casts hold only while type 0 items are MomentPic and type 1 items are
            // MomentVideo; any other type number binds nothing.
            0 -> bindPic(helper, item as MomentPic)
            1 -> bindVideo(helper, item as MomentVideo)
            2 -> bindAddItem(helper)
        }
    }

    /**
     * The add tile shows only the add icon and hides the image, delete, fire and play marks.
     */
    private fun bindAddItem(helper: BaseViewHolder) {
        helper.setVisible(R.id.image_delete, false)
        helper.setVisible(R.id.image_add, true)
        helper.setVisible(R.id.image, false)
        helper.setVisible(R.id.image_fire, false)
        helper.setVisible(R.id.image_played, false)
        helper.addOnClickListener(R.id.image_delete)
    }

    private fun bindVideo(helper: BaseViewHolder, video: MomentVideo) {
        val context = helper.itemView.context
        val image = helper.getView<ImageView>(R.id.image)
        helper.setVisible(R.id.image_add, false)
        helper.setVisible(R.id.image, true)
        helper.setVisible(R.id.image_delete, true)
        helper.setVisible(R.id.image_played, true)

        // The mini URL is preferred, and thumb is used only when miniUrl is null or empty.
        if (!TextUtils.isEmpty(video.miniUrl)) {
            GlideImageLoader.loadImageSimple(context, video.miniUrl, image)
        } else {
            GlideImageLoader.loadImageSimple(context, video.thumb, image)
        }

        helper.addOnClickListener(R.id.image_delete)
    }

    private fun bindPic(helper: BaseViewHolder, pic: MomentPic) {
        val context = helper.itemView.context
        val image = helper.getView<ImageView>(R.id.image)
        helper.setVisible(R.id.image_add, false)
        helper.setVisible(R.id.image, true)
        helper.setVisible(R.id.image_delete, true)
        helper.setVisible(R.id.image_played, false)

        // A sticker image, when present, takes the place of the app image path.
        if (!TextUtils.isEmpty(pic._stickerPic)) {
            GlideImageLoader.loadImageSimple(context, pic._stickerPic, image)
        } else {
            GlideImageLoader.loadImageSimple(context, pic.appImgPath, image)
        }

        helper.setVisible(R.id.image_fire, pic.fire)
        helper.addOnClickListener(R.id.image_delete)
    }

}
