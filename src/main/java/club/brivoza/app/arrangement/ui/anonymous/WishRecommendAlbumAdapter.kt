/*
 * Binds each album entry of a recommend card: it sets margins by position, loads the picture, and
 * shows the video or burn icon, the color mark and the live or self tag. convert runs for every
 * bound row. It reads only the SUserImageVO flags, and loadImage hands the URL to Glide. An entry
 * flagged as the add button gets a fixed upload image in place of the loaded picture and its
 * overlays.
 */
package club.brivoza.app.arrangement.ui.anonymous

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import club.brivoza.app.R
import club.brivoza.app.common.model.entity.SUserImageVO

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ch.base.utils.AppUtils
import com.ch.base.utils.glide.GlideUtils

/**
 * description：相册adapter
 */
open class WishRecommendAlbumAdapter<T : SUserImageVO> :
    BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_wish_recommend_like_card_album) {

    override fun convert(helper: BaseViewHolder, vo: T) = helper.run {
        val context = itemView.context

        // The first match wins, so with one item, position 0 gets start 0 and end 5dp. With three
        // items, position 2 gets start 5dp and end 10dp, which leaves extra space after the last
        // card.
        val layoutParams = (itemView.layoutParams as RecyclerView.LayoutParams).apply {
            when (adapterPosition) {
                0 -> {
                    marginStart = AppUtils.dipToPx(0f)
                    marginEnd = AppUtils.dipToPx(5f)
                }
                (data.size - 1) -> {
                    marginStart = AppUtils.dipToPx(5f)
                    marginEnd = AppUtils.dipToPx(10f)
                }
                else -> {
                    marginStart = AppUtils.dipToPx(5f)
                    marginEnd = AppUtils.dipToPx(5f)
                }
            }
        }


        itemView.layoutParams = layoutParams

        // In BaseViewHolder.setGone, true means visible. The icon shows for video or burn entries
        // only when the entry is not sensitive, so a sensitive entry hides every overlay.
        setGone(
            R.id.iv_wish_recommend_album_icon, when {
                vo.isVideo() ||  vo.fire -> !vo.sensitive
                else -> false
            }
        )
        // The color mark is limited to burn entries, again only when not sensitive.
        setGone(R.id.iv_wish_recommend_album_mark, when {
            vo.fire -> !vo.sensitive
            else -> false
        })
        addOnClickListener(R.id.cv_wish_recommend_album_item)

        // The add entry skips the URL load, so its fields beyond the flag are never read here.
        if (vo._isAddButton) {
            setImageResource(R.id.iv_wish_recommend_album_pic, R.drawable.img_uploadalbum_dream)
        } else {
            val displayUrl = vo.displayUrl
            loadImage(context, displayUrl, getView(R.id.iv_wish_recommend_album_pic))
            // The mark image is filled with fireColor. This is set even when the mark is hidden.
            setImageDrawable(R.id.iv_wish_recommend_album_mark, ColorDrawable(vo.fireColor))
            // The icon is chosen as follows: a video with burn gets the clip burn icon, any other
            // video gets the play button, and a non-video gets the picture burn icon (hidden
            // unless it is a burn entry).
            when {
                vo.isVideo() -> {
                    when {
                        vo.fire -> setImageResource(R.id.iv_wish_recommend_album_icon, R.drawable.ic_clip_burn)
                        else -> setImageResource(R.id.iv_wish_recommend_album_icon, R.drawable.btn_playclip)
                    }
                }
                else -> setImageResource(R.id.iv_wish_recommend_album_icon, R.drawable.ic_pic_burn)
            }

            // This runs after the choice above, so an already-fired entry replaces that icon with
            // the burned variant for its type.
            if (vo.fired) {
                when {
                    vo.isVideo() -> setImageResource(R.id.iv_wish_recommend_album_icon, R.drawable.ic_clip_burned)
                    else -> setImageResource(R.id.iv_wish_recommend_album_icon, R.drawable.ic_pic_burned)
                }
            }

            // The current tag takes priority: the self tag shows only when the current tag is
            // false, so the two never show together.
            setGone(R.id.wish_handsup_for_me_capture_live, when {
                vo.currentTag -> !vo.sensitive
                else -> false
            })

            setGone(R.id.wish_handsup_for_me_self_tag, when {
                vo.selfTag && !vo.currentTag -> !vo.sensitive
                else -> false
            })

        }

        return@run
    }

    private fun loadImage(
        context: Context, url: String?, imageView: ImageView
    ) {

        // The same default image is used both while loading and on failure. dontAnimate makes the
        // result appear without a transition.
        val options =
            RequestOptions().placeholder(R.mipmap.img_defaultimg).error(
                R.mipmap.img_defaultimg
            ).dontAnimate()

        Glide.with(context).load(url).apply(options)
            .into(imageView)
    }
}
