/*
 * Binds topic thumbnails, where each item may hold a video, a picture or neither. convert first
 * resets every overlay, because holders are recycled. It then sets the leading spacer, the
 * burn-after-reading mask and labels, and loads the thumbnail through loadImage. A video takes
 * priority, and with neither a video nor a picture the default image is shown.
 */
package club.brivoza.app.moment.ui.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import club.brivoza.app.R
import club.brivoza.app.moment.model.entity.STopicHotPicVO
import com.bumptech.glide.Glide
import com.ch.base.utils.AppUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TopicHotPicAdapter : BaseQuickAdapter<STopicHotPicVO, BaseViewHolder>(R.layout.item_topic_list) {
    override fun convert(helper: BaseViewHolder, item: STopicHotPicVO) {
        val context = helper.itemView.context
        // Overlays are hidden first, since a recycled holder may still show the previous item's
        // state.
        helper.setGone(R.id.fire_mask, false)
        helper.setGone(R.id.is_video, false)
        helper.setGone(R.id.ll_is_fire, false)
        helper.setGone(R.id.iv_is_gif, false)
        // Position 0 gets a 15 dp leading gap and every later position gets 5 dp.
        if (helper.getAdapterPosition() == 0) {
            helper.getView<View>(R.id.space).layoutParams.width = AppUtils.dipToPx(15.0F)
        } else {
            helper.getView<View>(R.id.space).layoutParams.width = AppUtils.dipToPx(5.0F)
        }
        // The mask uses the item's display colour when the video, or failing that the picture, is
        // marked fire.
        if (item.video?.fire == true) {
            helper.setGone(R.id.fire_mask, true)
            helper.setGone(R.id.ll_is_fire, true)
            helper.setBackgroundColor(R.id.fire_mask, item.getDisplayFiredColor())
        } else {
            item.pic?.run {
                if (fire) {
                    helper.setGone(R.id.fire_mask, true)
                    helper.setGone(R.id.ll_is_fire, true)
                    helper.setBackgroundColor(R.id.fire_mask, item.getDisplayFiredColor())
                }
            }
        }
        item.video?.let {
            if (it.fire) {
                if (it.fired) {
                    helper.setImageResource(R.id.iv_is_fire, R.drawable.ic_clip_burned)
                    helper.setBackgroundColor(R.id.fire_mask, Color.parseColor(""))
                    helper.setText(R.id.tv_is_fire,"")
                } else {
                    helper.setText(R.id.tv_is_fire, "阅后即焚视频")
                    helper.setImageResource(R.id.iv_is_fire, R.drawable.ic_clip_burn)
                }
            } else {
                helper.setGone(R.id.is_video, true)
            }
            // The video thumb is loaded only when miniUrl is empty.
            if (TextUtils.isEmpty(it.miniUrl)) {
                loadImage(context, it.thumb, R.mipmap.img_defaultimg, helper.getView<View>(R.id.pic_image) as ImageView)
            } else {
                loadImage(context, it.miniUrl, R.mipmap.img_defaultimg, helper.getView<View>(R.id.pic_image) as ImageView)
            }
            // setGone returns the holder, so with a video present the method ends here and skips
            // the picture block and the default load.
            if (helper.setGone(R.id.moment_current_tip_topic, it.currentTag) != null) return
        }
        item.pic?.also {
            // The gif badge shows whenever the picture has a gifUrl.
            helper.setGone(R.id.iv_is_gif, !TextUtils.isEmpty(it.gifUrl))
            if (it.fire) {
                if (it.fired) {
                    helper.setImageResource(R.id.iv_is_fire, R.drawable.ic_pic_burned)
                    helper.setBackgroundColor(R.id.fire_mask, Color.parseColor(""))
                    helper.setText(R.id.tv_is_fire,"")
                } else {
                    helper.setText(R.id.tv_is_fire, "阅后即焚照片")
                    helper.setImageResource(R.id.iv_is_fire, R.drawable.ic_pic_burn)
                }
                // Fire pictures load from miniFurUrl, or from furUrl when that is empty, instead
                // of the plain URLs.
                if (TextUtils.isEmpty(it.miniFurUrl)) {
                    loadImage(context, it.furUrl, R.mipmap.img_defaultimg, helper.getView<View>(R.id.pic_image) as ImageView)
                } else {
                    loadImage(context, it.miniFurUrl, R.mipmap.img_defaultimg, helper.getView<View>(R.id.pic_image) as ImageView)
                }
            } else {
                if (TextUtils.isEmpty(it.miniUrl)) {
                    loadImage(context, it.url, R.mipmap.img_defaultimg, helper.getView<View>(R.id.pic_image) as ImageView)
                } else {
                    loadImage(context, it.miniUrl, R.mipmap.img_defaultimg, helper.getView<View>(R.id.pic_image) as ImageView)
                }
            }
            if (helper.setGone(R.id.moment_current_tip_topic, it.currentTag) != null) return
        }
        // Reached only when the item has no video and no picture.
        loadImage(context, null, R.mipmap.img_defaultimg, helper.getView<View>(R.id.pic_image) as ImageView)
    }

    /**
     * A null or empty URL shows the resource directly. Otherwise Glide loads the image at 100 ×
     * 100 dp, using the same resource as placeholder and error image.
     */
    fun loadImage(context: Context, url: String?, imageRes: Int, view: ImageView) {
        if (url.isNullOrEmpty()) {
            view.setImageResource(imageRes)
        } else {
            GlideImageLoader.getOption(true).dontAnimate()
                .override(AppUtils.dipToPx(100.0F), AppUtils.dipToPx(100.0F))
                .placeholder(imageRes)
                .error(imageRes).also {
                    Glide.with(context).load(url)
                        .apply(it)
                        .into(view)
                }
        }
    }
}
