/*
 * Builds and shows a modal confirmation dialog that previews a message before it is forwarded to
 * one recipient, then reports the user's choice through an RxJava Consumer. Both overloads follow
 * the same path: inflate one layout, fill the recipient header, pick a preview branch from the
 * message, wire the buttons, then call setContentView and show. They differ only in the header
 * source, a RecentContact versus a UserBrief, and in how the image preview is loaded. Nothing is
 * shared between calls; each call creates its own Dialog and view tree.
 */
package club.brivoza.app.moment.forward

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import club.brivoza.app.R
import club.brivoza.app.moment.model.entity.UserBrief

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.transition.Transition
import com.ch.base.BaseConfig
import com.ch.base.utils.AppUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.obvatra.nim.session.extension.StickerAttachment
import com.netease.nim.uikit.business.session.emoji.StickerManager
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.common.media.picker.util.BitmapUtil
import com.netease.nim.uikit.common.ui.imageview.HeadImageView
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.Observable

/**
 * Stateless holder; the JvmStatic annotations let Java callers use ForwardDialog.showForwardDialog
 * without going through INSTANCE.
 */
object ForwardDialog {
    /**
     * 转发对话框
     */
    @JvmStatic
    fun showForwardDialog(context: Context, msg: IMMessage, recent: RecentContact, consumer: Consumer<Boolean>) {
        // The dialog and its inflated view are local, so only the click listeners below keep them
        // reachable after this method returns.
        val forwardDlg = Dialog(context, R.style.Theme_ConfirmDialog)
        val dlgView = View.inflate(context, R.layout.dialog_forward_to_user, null)
        val btnCancel = dlgView.findViewById<View>(R.id.btn_cancel)
        // Cancel only dismisses the dialog, so the consumer is never called on this path.
        btnCancel.setOnClickListener { view -> forwardDlg.dismiss() }
        val ivAvatar = dlgView.findViewById<HeadImageView>(R.id.iv_avatar)
        val userNick = dlgView.findViewById<TextView>(R.id.tv_user_nick)
        val ivShareImg = dlgView.findViewById<MsgThumbImageView>(R.id.iv_share_img)
        val tvContent = dlgView.findViewById<TextView>(R.id.tv_content)
        // A session type other than P2P or Team matches neither branch, and the name and avatar
        // keep whatever the layout defines.
        if (recent?.sessionType == SessionTypeEnum.P2P) {
            userNick.text = UserInfoHelper.getUserTitleName(recent.contactId, recent.sessionType)
            ivAvatar.loadBuddyAvatar(recent.contactId ?: "")
        } else if (recent?.sessionType == SessionTypeEnum.Team) {
            // Team sessions are resolved in order: a normal team shows the team name and icon,
            // then a vest entry shows the other party's name and icon, and anything else falls
            // back to the same lookup by contact id that P2P uses.
            if (NimUIKitImpl.getSugarAppProvider().isNormalTeam(recent.contactId)) {
                val team = NimUIKitImpl.getSugarAppProvider().getNormalTeam(recent.contactId)
                userNick.text = team.name
                ivAvatar.loadAvatar(team.icon)
            } else if (NimUIKitImpl.getSugarAppProvider().isInVestList(recent.contactId)) {
                val vestInfo = NimUIKitImpl.getSugarAppProvider().getVestInfo(recent?.contactId)
                // getOtherUser is given the current uid from BaseConfig, so the header shows the
                // counterpart rather than the local user.
                val vestUser = vestInfo.getOtherUser(BaseConfig.uid)
                userNick.text = vestUser.getShowName()
                ivAvatar.loadAvatar(vestUser.getShowIcon())
            } else {
                userNick.text = UserInfoHelper.getUserTitleName(recent.contactId, recent.sessionType)
                ivAvatar.loadBuddyAvatar(recent.contactId ?: "")
            }
        }

        // Both the sticker override size and the upper bound passed to scaleSizeBitmap come from
        // this value.
        val w = AppUtils.dipToPx(160f)

        // The attachment type is checked before msgType, so a message carrying a StickerAttachment
        // always takes this branch whatever its msgType.
        if (msg.attachment is StickerAttachment) {
            val attachment = msg.attachment as StickerAttachment
            dlgView.findViewById<View>(R.id.ll_share_content).visibility = View.GONE
            dlgView.findViewById<View>(R.id.iv_share_img).visibility = View.VISIBLE
            dlgView.findViewById<View>(R.id.ic_video_play).visibility = View.GONE

            Glide.with(context)
                .load(StickerManager.getInstance().getStickerUri(attachment.catalog, attachment.chartlet))
                .apply(GlideImageLoader.getOption().error(R.drawable.nim_default_img_failed).diskCacheStrategy(DiskCacheStrategy.NONE).override(w, w))
                .into(ivShareImg)
        } else if (msg.msgType == MsgTypeEnum.image || msg.msgType == MsgTypeEnum.video) {
            // Each of the three branches sets the visibility of the text block, the image view and
            // the play icon, because the same layout serves every message type.
            dlgView.findViewById<View>(R.id.ll_share_content).visibility = View.GONE
            dlgView.findViewById<View>(R.id.iv_share_img).visibility = View.VISIBLE

            // An unchecked cast: image and video messages are expected to carry a FileAttachment
            // here.
            val attachment = msg.attachment as FileAttachment
            val originPath = attachment.path
            val thumbPath = attachment.thumbPath
            // This is the same 160f dip conversion as w, but it goes through the float variant and
            // is then truncated to Int.
            val thumbSize = AppUtils.dipToPxFloat(160f).toInt()

            // The original file is preferred over the thumbnail, and only one of them is loaded.
            // For example, an empty path with a non-empty thumbPath loads the thumbnail, and if
            // both are empty the image view stays visible with nothing loaded.
            if (!TextUtils.isEmpty(originPath)) {
                ivShareImg.loadAsPath(originPath, thumbSize, thumbSize, 0, attachment.extension, object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        //按比例缩放原图
                        val scaledBitmap = BitmapUtil.scaleSizeBitmap(resource, AppUtils.dipToPx(70f), w)
                        // The view's layout params are set to the scaled bitmap's own size, so the
                        // preview keeps the aspect ratio that scaleSizeBitmap returns instead of
                        // using the layout's fixed size.
                        ivShareImg?.layoutParams?.width = scaledBitmap.width
                        ivShareImg?.layoutParams?.height = scaledBitmap.height
                        ivShareImg?.setImageBitmap(scaledBitmap)
                    }

                    // Nothing is done when the load is cleared, so the last bitmap set on the view
                    // stays in place.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            } else if (!TextUtils.isEmpty(thumbPath)) {
                ivShareImg.loadAsPath(thumbPath, thumbSize, thumbSize, 0, attachment.extension, object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        //按比例缩放原图
                        val scaledBitmap = BitmapUtil.scaleSizeBitmap(resource, AppUtils.dipToPx(70f), w)
                        ivShareImg?.layoutParams?.width = scaledBitmap.width
                        ivShareImg?.layoutParams?.height = scaledBitmap.height
                        ivShareImg?.setImageBitmap(scaledBitmap)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            }
            // Videos reuse the image preview and add the play icon on top of it.
            if (msg.msgType == MsgTypeEnum.video) {
                dlgView.findViewById<View>(R.id.ic_video_play).visibility = View.VISIBLE
            } else {
                dlgView.findViewById<View>(R.id.ic_video_play).visibility = View.GONE
            }
        } else {
            // Any other message type is previewed as text from msg.content.
            dlgView.findViewById<View>(R.id.ll_share_content).visibility = View.VISIBLE
            dlgView.findViewById<View>(R.id.iv_share_img).visibility = View.GONE
            dlgView.findViewById<View>(R.id.ic_video_play).visibility = View.GONE

            tvContent.text = msg.content
        }

        val btnForward = dlgView.findViewById<View>(R.id.btn_forward)
        // The Consumer receives true only when Forward is clicked. Because observeOn posts to the
        // main thread, it runs after this click handler returns, which is after dismiss.
        btnForward.setOnClickListener { view ->
            Observable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer)
            forwardDlg.dismiss()
        }
        // The content view must be set before show, otherwise the dialog would open without this
        // layout.
        forwardDlg.setContentView(dlgView)
        forwardDlg.show()
    }

    /**
     * Same dialog as the RecentContact overload, but the header comes straight from UserBrief, and
     * image loading runs in two passes.
     */
    @JvmStatic
    fun showForwardDialog(context: Context, msg: IMMessage, user: UserBrief, consumer: Consumer<Boolean>) {
        val forwardDlg = Dialog(context, R.style.Theme_ConfirmDialog)
        val dlgView = View.inflate(context, R.layout.dialog_forward_to_user, null)
        val btnCancel = dlgView.findViewById<View>(R.id.btn_cancel)
        btnCancel.setOnClickListener { view -> forwardDlg.dismiss() }
        val ivAvatar = dlgView.findViewById<HeadImageView>(R.id.iv_avatar)
        val userNick = dlgView.findViewById<TextView>(R.id.tv_user_nick)
        val ivShareImg = dlgView.findViewById<MsgThumbImageView>(R.id.iv_share_img)
        val tvContent = dlgView.findViewById<TextView>(R.id.tv_content)
        // No session-type lookup is done here; showName and icon are used exactly as given.
        userNick.text = user.showName
        ivAvatar.loadAvatar(user.icon)

        val w = AppUtils.dipToPx(160f)

        // This is the same sticker branch as in the other overload: it loads from the sticker URI
        // with no disk cache and a fixed w by w size.
        if (msg.attachment is StickerAttachment) {
            val attachment = msg.attachment as StickerAttachment
            dlgView.findViewById<View>(R.id.ll_share_content).visibility = View.GONE
            dlgView.findViewById<View>(R.id.iv_share_img).visibility = View.VISIBLE
            dlgView.findViewById<View>(R.id.ic_video_play).visibility = View.GONE

            Glide.with(context)
                .load(StickerManager.getInstance().getStickerUri(attachment.catalog, attachment.chartlet))
                .apply(GlideImageLoader.getOption().error(R.drawable.nim_default_img_failed)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).override(w, w))
                .into(ivShareImg)
        } else if (msg.msgType == MsgTypeEnum.image || msg.msgType == MsgTypeEnum.video) {
            dlgView.findViewById<View>(R.id.ll_share_content).visibility = View.GONE
            dlgView.findViewById<View>(R.id.iv_share_img).visibility = View.VISIBLE

            val attachment = msg.attachment as FileAttachment
            val originPath = attachment.path
            val thumbPath = attachment.thumbPath

            // The first pass requests a w by w image and prefers the thumbnail, so that a preview
            // appears quickly. It only falls back to the original file when thumbPath is empty.
            if (!TextUtils.isEmpty(thumbPath)) {  //先用缩略图
                ivShareImg.loadAsPath(thumbPath, w, w, 0, attachment.extension)
            } else if (!TextUtils.isEmpty(originPath)) {
                ivShareImg.loadAsPath(originPath, w, w, 0, attachment.extension)
            }

            // The second pass prefers the original file and requests it at screen size. Its
            // callback then resizes the view and sets the scaled bitmap, so both passes target the
            // same ivShareImg. If both paths are empty, neither pass loads anything.
            if (!TextUtils.isEmpty(originPath)) { //再按屏幕尺寸加载
                ivShareImg.loadAsPath(
                    originPath,
                    AppUtils.getScreenWidth(),
                    AppUtils.getScreenHeight(),
                    0,
                    attachment.extension,
                    object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            //按比例缩放原图
                            val scaledBitmap = BitmapUtil.scaleSizeBitmap(resource, AppUtils.dipToPx(70f), w)
                            ivShareImg?.layoutParams?.width = scaledBitmap.width
                            ivShareImg?.layoutParams?.height = scaledBitmap.height
                            ivShareImg?.setImageBitmap(scaledBitmap)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            } else if (!TextUtils.isEmpty(thumbPath)) {
                ivShareImg.loadAsPath(
                    thumbPath,
                    AppUtils.getScreenWidth(),
                    AppUtils.getScreenHeight(),
                    0,
                    attachment.extension,
                    object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            //按比例缩放原图
                            val scaledBitmap = BitmapUtil.scaleSizeBitmap(resource, AppUtils.dipToPx(70f), w)
                            ivShareImg?.layoutParams?.width = scaledBitmap.width
                            ivShareImg?.layoutParams?.height = scaledBitmap.height
                            ivShareImg?.setImageBitmap(scaledBitmap)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }

            // The play icon is only shown for video messages, as in the other overload.
            if (msg.msgType == MsgTypeEnum.video) {
                dlgView.findViewById<View>(R.id.ic_video_play).visibility = View.VISIBLE
            } else {
                dlgView.findViewById<View>(R.id.ic_video_play).visibility = View.GONE
            }
        } else {
            // For a text fallback, the image view and the play icon are hidden so that only
            // msg.content is shown.
            dlgView.findViewById<View>(R.id.ll_share_content).visibility = View.VISIBLE
            dlgView.findViewById<View>(R.id.iv_share_img).visibility = View.GONE
            dlgView.findViewById<View>(R.id.ic_video_play).visibility = View.GONE

            tvContent.text = msg.content
        }

        val btnForward = dlgView.findViewById<View>(R.id.btn_forward)
        // The forward listener is the same as in the other overload: it emits true to the consumer
        // on the main thread and closes the dialog.
        btnForward.setOnClickListener {
            Observable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer)
            forwardDlg.dismiss()
        }
        // Content is attached and the dialog is shown as the last steps, after every view has been
        // filled in.
        forwardDlg.setContentView(dlgView)
        forwardDlg.show()
    }
}
