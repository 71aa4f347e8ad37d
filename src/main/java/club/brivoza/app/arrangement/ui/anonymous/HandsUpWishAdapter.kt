/*
 * Binds each follow item into a list row: gender badge, avatar, hit-count badge, chat-or-select
 * controls, a countdown handed to actionListener, and either a horizontal photo strip or a
 * no-photo or permission prompt. Recycled rows go through releaseHolder so their countdown is
 * stopped. onSelect finds the row whose taskId matches and removes it, and remove calls
 * onEmptyCallback once the list is empty. All photo strips share one ParentTouchInterceptor, and a
 * click on an album photo opens a gallery at that photo's index.
 */
package club.brivoza.app.arrangement.ui.anonymous

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import club.brivoza.app.R
import club.brivoza.app.arrangement.adapter.CountDownManager
import club.brivoza.app.arrangement.model.entity.AnonymousAlbumVO
import club.brivoza.app.arrangement.model.entity.SWishFollowItemVO
import club.brivoza.app.arrangement.ui.activity.AliasPhotoGalleryActivity
import club.brivoza.app.arrangement.ui.view.FireLayout
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.ui.LoadMoreEndView
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.config.model.entity.SWishConfigVO
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.user.UserModule

import com.ch.base.utils.glide.GlideImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.netease.nim.uikit.common.ui.imageview.CircleImageView

class HandsUpWishAdapter : BaseItemAdapter<SWishFollowItemVO, BaseViewHolder>(R.layout.adapter_handsup_for_me_wish), StringCallback {

    /**
     * Supplies followHitEasterEgg; while it is null the red hit-count style is never shown.
     */
    var config: SWishConfigVO? = null
    /**
     * Runs the per-row countdowns; when it is null, convert and releaseHolder skip all countdown
     * work.
     */
    var actionListener: CountDownManager? = null
    /**
     * Invoked by remove right after the last row is removed.
     */
    var onEmptyCallback: (() -> Unit)? = null

    init {
        // Replaces the default end-of-list footer with this screen's own layout.
        setLoadMoreView(object : LoadMoreEndView() {
            override fun getLayoutId(): Int {
                return R.layout.view_wish_handsup_for_me_load_end
            }
        })
    }

    /**
     * A recycled holder must not keep the countdown of the item it showed before, so its animator
     * is stopped and the countdown hidden.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        releaseHolder(holder)
    }

    /**
     * One instance is shared by every photo strip; convert removes it before adding it, so it
     * stays registered once per RecyclerView.
     */
    private val touchInterceptor = ParentTouchInterceptor()

    override fun convert(holder: BaseViewHolder, item: SWishFollowItemVO) {
        val content = holder.itemView
        val context = content.context
        val certMode = item.certMode
        MomentHelper.setCertIcon(certMode, holder.getView<View>(R.id.iv_id_auth) as ImageView)

        if (item.isFemale()) {
            holder.setImageResource(R.id.iv_gender, R.drawable.ic_gender_female_8px)
            holder.setBackgroundRes(R.id.lay_wish_gender, R.drawable.shape_bg_ff97ab_round_size_15dp)
        } else {
            holder.setImageResource(R.id.iv_gender, R.drawable.ic_gender_male_8px)
            holder.setBackgroundRes(R.id.lay_wish_gender, R.drawable.shape_bg_80bdff_round_size_15dp)
        }
        holder.setText(R.id.tv_wish_list_age, item.age.toString())
        GlideImageLoader.loadImageWithDefault(mContext, item.icon, R.drawable.img_myavatar, holder.getView<View>(R.id.iv_head) as ImageView)
        MomentHelper.setAvatarBorder(holder.getView<CircleImageView>(R.id.iv_head), item.icon ?: "")
        holder.setText(R.id.tv_wish_list_name, item.name)
        // All count views are hidden first because a reused holder may still show the previous
        // item's badge.
        holder.setGone(R.id.ll_click_count_text, false)
        holder.setGone(R.id.ll_click_count_text_red, false)
        holder.setGone(R.id.click_count_icon, false)

        // The badge appears only above 1. For example, hitCount 12 gets the grade-two icon, and
        // with followHitEasterEgg at 10 the red count replaces the plain one.
        if (item.hitCount > 1) {
            holder.setVisible(R.id.ll_click_count_text, true)
            holder.setVisible(R.id.click_count_icon, true)
            holder.setImageResource(R.id.click_count_icon, getHitCountIcon(item.hitCount))
            if (config != null && item.hitCount >= config!!.followHitEasterEgg) {
                holder.setGone(R.id.ll_click_count_text_red, true)
                holder.setGone(R.id.ll_click_count_text, false)
            }
        }
        // With chatDrawFlag set, fireRestTime is forced to 0 so the countdown below is hidden; the
        // chat controls replace the select button, and the text line shows constellation and
        // emotion status instead of distance.
        if (item.chatDrawFlag) {
            item.fireRestTime = 0
            holder.setGone(R.id.ll_select_he, false)
            holder.setGone(R.id.cl_select_chat, true)
            holder.setGone(R.id.iv_hands_up_fire, false)
            holder.setText(R.id.tv_wish_list_location_time, item.constellation + " | " + item.emotionStatus)
        } else {
            holder.setGone(R.id.ll_select_he, true)
            holder.setGone(R.id.cl_select_chat, false)
            // An empty activeTime leaves just the distance; otherwise the text is the distance, "
            // · ", then the active time.
            if (TextUtils.isEmpty(item.activeTime)) {
                holder.setText(R.id.tv_wish_list_location_time, item.distance)
            } else {
                holder.setText(R.id.tv_wish_list_location_time, item.distance + " · " + item.activeTime)
            }
        }

        val shadowView = holder.getView<View>(R.id.shadowView)
        val fireLayout = holder.getView<FireLayout>(R.id.fireLayout)

        // A reused holder may have these changed, so the row is made visible, the shadow hidden
        // and the clip ratio reset to full.
        content.visibility = View.VISIBLE
        shadowView.visibility = View.GONE
        fireLayout.setClipRatio(1F)

        // Only a positive remaining time starts a countdown; zero or less hides it.
        if (item.fireRestTime > 0) {
            actionListener?.startCountDown(holder, item)
        } else {
            actionListener?.hideCountDown(holder)
        }

        holder.setText(R.id.click_count_num, item.hitCount.toString())
        holder.setText(R.id.click_count_num_red, item.hitCount.toString())
        // Both photo areas start hidden, and at most one is shown by the branch below.
        holder.setGone(R.id.rv_image_list, false)
        holder.setGone(R.id.ll_no_photo, false)

        // Three cases: permission with photos shows the strip, permission without photos shows a
        // request prompt, no permission shows an apply prompt.
        if (item.hasViewPermission()) {
            if (item.userPics?.size ?: 0 > 0) {
                // 照片
                val recyclerView = holder.getView<RecyclerView>(R.id.rv_image_list)
                // The old adapter is cleared before the layout manager and the new adapter are
                // set.
                recyclerView?.adapter = null

                val layoutManager = LinearLayoutManager(holder.itemView.context)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                recyclerView?.layoutManager = layoutManager
                recyclerView?.setHasFixedSize(true)
                recyclerView?.removeOnItemTouchListener(touchInterceptor)
                recyclerView?.addOnItemTouchListener(touchInterceptor)
                holder.setGone(R.id.rv_image_list, true)

                // A new album adapter is built on each bind, and its click listener holds this
                // row's item.
                val mAdapter = WishRecommendAlbumAdapter<AnonymousAlbumVO>()
                mAdapter.bindToRecyclerView(recyclerView)
                mAdapter.setOnItemChildClickListener(ItemChildClickListener(item, context))
                mAdapter.setNewData(item.userPics)

            } else {
                // 无照片
                holder.setGone(R.id.ll_no_photo, true)
                // "她" is chosen for a female item and "他" for any other.
                holder.setText(R.id.tv_no_photo_text, (if (item.isFemale()) "她" else "他") + "没有上传照片")

                val tpDrawable = ContextCompat.getDrawable(context, R.drawable.img_nophoto_gray_16pt)
                holder.getView<TextView>(R.id.tv_no_photo_text).setCompoundDrawablesWithIntrinsicBounds(tpDrawable, null, null, null)

                // hasApplyTruth switches the button between the already-requested and the request
                // label.
                holder.setText(R.id.tv_no_photo_apply, if (item.hasApplyTruth) "已请求" else "求真相")
            }
        } else {
            // 申请
            holder.setGone(R.id.ll_no_photo, true)
            holder.setText(R.id.tv_no_photo_text, "查看资料需要请求" + (if (item.isFemale()) "她" else "他") + "的同意")

            val tpDrawable = ContextCompat.getDrawable(context, R.drawable.img_lockphoto_gray_16pt)
            holder.getView<TextView>(R.id.tv_no_photo_text).setCompoundDrawablesWithIntrinsicBounds(tpDrawable, null, null, null)

            // Only applyState "0" shows the already-applied label; any other value, null included,
            // offers to apply.
            holder.setText(R.id.tv_no_photo_apply, if (item.applyState == "0") "已申请" else "申请查看")
        }
        // These child clicks are reported through the adapter's item-child click listener and are
        // registered again on every bind.
        holder.addOnClickListener(R.id.tv_no_photo_apply)
        holder.addOnClickListener(R.id.ll_select_he)
        holder.addOnClickListener(R.id.icon_layout)
        holder.addOnClickListener(R.id.wish_content_layout)
        holder.addOnClickListener(R.id.fl_select_chat)
        holder.addOnClickListener(R.id.fl_select_chat_del)
    }

    /**
     * The animator is cancelled only while the task is animating, but the countdown is hidden in
     * every case, even when no task is found.
     */
    fun releaseHolder(holder: BaseViewHolder) {
        val countDownItem = actionListener?.findTask(holder)
        if (countDownItem?.animating == true) {
            countDownItem.animator?.cancel()
        }
        actionListener?.hideCountDown(holder)
    }

    /**
     * Grades: 2–9 is one, 10–19 two, 20–29 three, and anything else four; for example, 35 gives
     * grade four. convert calls this only when hitCount is above 1.
     */
    private fun getHitCountIcon(hitCount: Int): Int {

        if (2 <= hitCount && 9 >= hitCount) {
            return R.drawable.img_click_gradeone_22px
        } else if (10 <= hitCount && 19 >= hitCount) {
            return R.drawable.img_click_gradesecond_22px
        } else if (20 <= hitCount && 29 >= hitCount) {
            return R.drawable.img_click_gradethird_22px
        } else {
            return R.drawable.img_click_gradefouth_22px
        }
    }

    /**
     * Locks on the adapter and searches in order for the first item with the given taskId; an
     * empty list or a taskId with no match changes nothing.
     */
    @Synchronized
    override fun onSelect(taskId: String) {
        var pos = -1
        if (data.size > 0) {
            for (index in data.indices) {
                if (data[index]!!.taskId == taskId) {
                    pos = index
                    break
                }
            }
            if (pos >= 0) {
                remove(pos)
            }
        }
    }

    /**
     * Checks size after the base removal, so the callback fires only when this removal left the
     * list empty.
     */
    override fun remove(pos: Int) {
        super.remove(pos)
        if (data.size == 0) {
            onEmptyCallback?.invoke()
        }
    }

    /**
     * While a finger is down on a photo strip, the strip's parent is asked not to intercept, so
     * horizontal swipes stay in the strip. The request is cleared on up or cancel, and false is
     * returned in both cases, so the strip still gets the events.
     */
    private class ParentTouchInterceptor : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            return if (e.action == MotionEvent.ACTION_DOWN) {
                rv.parent.requestDisallowInterceptTouchEvent(true)
                false
            } else if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
                rv.parent.requestDisallowInterceptTouchEvent(false)
                false
            } else {
                super.onInterceptTouchEvent(rv, e)
            }
        }
    }

    /**
     * Holds one row's item and context, so clicks on that row's photos know whose gallery to open.
     */
    private class ItemChildClickListener(
            private val item: SWishFollowItemVO,
            private val context: Context?
    ) : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            when (view.id) {
                R.id.cv_wish_recommend_album_item -> {
                    // 埋点
                    GrowingTracker.newEventBuilder(EventNames.ALBUM_ITEM_CLICK).track2()
                    // The clicked position in the strip becomes the gallery's starting photo.
                    val mainIndex = position
                    // Alias items open the alias gallery. Other items open the user photo gallery
                    // with a copy of userPics, and only when the list is not null. The context is
                    // cast to Activity in both cases.
                    if (item.useAlias == true) {
                        AliasPhotoGalleryActivity.newInstance(
                                context as Activity,
                                item.userId,
                                item.isFemale(),
                                item.userPics,
                                mainIndex,
                                false
                        )
                    } else {
                        item.userPics?.apply {
                            UserModule.sharedFlow()
                                    .openUserPhotoGallery(
                                            context as Activity,
                                            item.userId,
                                            item.isFemale(),
                                            ArrayList<SUserImageVO>(this),
                                            mainIndex,
                                            false,
                                            0
                                    )
                        }
                    }

                }
                else -> {
                }
            }
        }
    }

}
