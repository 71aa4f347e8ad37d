/*
 * Static dialog helpers that Java can call as ChatDialogs methods through @JvmStatic and the
 * file's JvmName. Some inflate a layout into a plain Dialog and report which button was pressed as
 * an integer code through an RxJava Consumer. Others show a ConfirmDialog hint only once, treating
 * the presence of a Hawk key as a "seen" flag. When that key exists they run the caller's action
 * at once. deleteWish reloads the arrangement setting over the network, then resets the local
 * unread count and tracking properties and sends a local broadcast.
 */
@file:JvmName("ChatDialogs")

package club.brivoza.app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.ui.activity.WishEditActivity
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.ConfirmDialog
import club.brivoza.app.utils.DateUtils
import club.brivoza.app.utils.StringUtils
import club.brivoza.app.utils.UserStorage

import com.ch.base.LocalBroadcasts
import com.ch.base.net.ApiCallback
import com.ch.base.net.APIStatus
import com.ch.base.utils.ToastUtils
import com.ch.chui.ui.activity.BaseActivity
import com.orhanobut.hawk.Hawk

import io.reactivex.functions.Consumer

object ChatDialogs {

@JvmStatic
fun showClearImDialog(context: Context, title: String, txt: String, consumer: Consumer<Int>)
{
    // Each call builds a fresh dialog. No reference is kept, so the button handlers below are the
    // only code that dismisses it.
    val dialog = Dialog(context, R.style.Theme_clearIMDialog)
    val view = View.inflate(context, R.layout.dialog_background_clear_im_msg, null)

    // Choice codes are 0 for the one-month button, 1 for two-week, 2 for the "no" button and 3 for
    // chat settings. The consumer is called before dismissal.
    view.findViewById<View>(R.id.button_clear_one_month).setOnClickListener {
        consumer.accept(0)
        dialog.dismiss()
    }

    view.findViewById<View>(R.id.button_clear_two_week).setOnClickListener {
        consumer.accept(1)
        dialog.dismiss()
    }

    // A blank txt or title keeps the label that the layout already defines.
    if (!StringUtils.isBlank(txt))
    {
        view.findViewById<TextView>(R.id.button_clear_no).text = txt
    }
    if (!StringUtils.isBlank(title))
    {
        view.findViewById<TextView>(R.id.tvTitle).text = title
    }
    // The label may have been replaced above, but this button still reports code 2.
    view.findViewById<View>(R.id.button_clear_no).setOnClickListener {
        consumer.accept(2)
        dialog.dismiss()
    }

    view.findViewById<View>(R.id.button_chat_setting).setOnClickListener {
        consumer.accept(3)
        dialog.dismiss()
    }

    dialog.setContentView(view)
    dialog.show()
}

@JvmStatic
fun showClearP2pUnreadDialog(context: Context, consumer: Consumer<Int>)
{
    val dialog = Dialog(context, R.style.Theme_clearIMDialog)
    val view = View.inflate(context, R.layout.dialog_clear_p2p_unread_im_msg, null)

    // Here the dialog is dismissed before the consumer runs, the reverse of showClearImDialog. The
    // codes are 0 for chat settings and 1 for the "no" button.
    view.findViewById<View>(R.id.button_chat_setting).setOnClickListener {
        dialog.dismiss()
        consumer.accept(0)
    }

    view.findViewById<View>(R.id.button_clear_no).setOnClickListener {
        dialog.dismiss()
        consumer.accept(1)
    }

    dialog.setContentView(view)
    dialog.show()
}

@JvmStatic
fun showUserFrozenDialog(context: Context, desc: String)
{
    val dialog = Dialog(context, R.style.Theme_clearIMDialog)
    val view = View.inflate(context, R.layout.dialog_background_user_forzen_msg, null)

    val descV = view.findViewById<TextView>(R.id.tv_forzen_desc)
    descV.text = desc
    // Both the OK button and the hide icon only dismiss. Nothing is reported to the caller.
    view.findViewById<View>(R.id.btn_ok).setOnClickListener {
        dialog.dismiss()
    }
    view.findViewById<View>(R.id.iv_forzen_hide).setOnClickListener {
        dialog.dismiss()
    }

    dialog.setContentView(view)
    dialog.show()
}


@JvmStatic
fun showCaptureHintDialog(context: Context, todo: () -> Unit)
{

    if (!Hawk.contains("SP_CURRENT_CAPTURE_DIALOG"))
    {
        ConfirmDialog.create(context)
                .setMessage("使用SUGAR现拍的照片，将带有【现拍】标识，真实性不容置疑哦！")
                .setIcon(R.drawable.img_presentphoto_tip)
                .setConfirmButton("马上开始", object : ConfirmDialog.DialogButtonListener
                {
                    override fun onButtonClick(view: View?, type: String?, dialog: ConfirmDialog?): Boolean
                    {
                        todo()
                        return true
                    }
                }).show()
        Hawk.put("SP_CURRENT_CAPTURE_DIALOG", true)
    } else
    {
        todo()
    }
}

@JvmStatic
fun showDenyWishTip(activity: Activity, vo: BaseUserVO?)
{
    // A null vo or null date becomes -1, so only a positive denyWishTillDate counts as a ban. For
    // example, 0 opens the wish editor.
    if ((vo?.denyWishTillDate ?: -1) > 0)
    {
        ToastUtils.showShort("你已经被禁止许愿，解除时间：${DateUtils.formatDateByPrecision(vo?.denyWishTillDate
                ?: 0, 5)}")
    } else
    {
        //查看愿望信息
        WishEditActivity.start(activity, false)
    }
}

@JvmStatic
fun deleteWish(activity: Activity?, force: Boolean? = false)
{
    // A progress indicator is shown only when the activity is a BaseActivity. A null activity
    // skips it.
    activity.let { if (it is BaseActivity) it?.showProgress() }
    // The returned setting is ignored. Only success or failure of the reload decides the outcome.
    ArrangementModule.repository.reloadArrangeSetting(object : ApiCallback<ArrangeSetting>()
    {
        override fun onSuccess(setting: ArrangeSetting?)
        {

            //保存一个空的未读
            UserStorage.put("SP_HANDSUP_COUNT_FOR_ME_UN_READ", 0)
            GrowingTracker.setPeopleNumber("wish_handup_amount", 0)
            GrowingTracker.setPeopleText("hasWish", "否")
            ToastUtils.showShort("删除成功")
            LocalBroadcasts.sendAction("Broadcast_WISH_DELETE")
            // force is a nullable Boolean, so only an explicit true finishes the activity. A null
            // or false value leaves it open.
            if (force == true)
            {
                activity?.finish()
            }
        }

        override fun onFailed(status: APIStatus?)
        {
            ToastUtils.showShort(status?.message)
        }

        override fun onFinish()
        {
            // Hides the progress shown at the start, again only for BaseActivity callers.
            activity?.let { if (it is BaseActivity) it?.hideProgress() }
        }
    })
}

@JvmStatic
fun showImageCaptureHint(context: Context, todo: () -> Unit)
{
    if (!Hawk.contains("SP_IMAGE_CAPTURE_DIALOG"))
    {
        ConfirmDialog.create(context)
                .setMessage("上传的同时会与你的面容对比，对比一致则会为此照片贴上【本人】标识。提示：打码的时候不要遮住全脸哦")
                .setIcon(R.drawable.img_oneselfphoto_tip)
                .setConfirmButton("好的", object : ConfirmDialog.DialogButtonListener
                {
                    override fun onButtonClick(view: View?, type: String?, dialog: ConfirmDialog?): Boolean
                    {
                        todo()
                        return true
                    }
                })
                .show()
        Hawk.put("SP_IMAGE_CAPTURE_DIALOG", true)
    } else
    {
        todo()
    }
}

@JvmStatic
fun showPostTruthBeg(force: Boolean, isFemale: Boolean, context: Context)
{
    // force bypasses the seen flag. The flag is rewritten on every shown dialog.
    if (!Hawk.contains("SP_POST_TRUTH_BEG") || force)
    {
        ConfirmDialog.create(context)
                .setMessage(String.format("你已向%s求真相，对方上传新照片时你会收到通知。", if (isFemale) "她" else "他"))
                .setConfirmButton("知道了", AlwaysTrueListenerB)
                .show()
        Hawk.put("SP_POST_TRUTH_BEG", true)
    }
}

@JvmStatic
fun showPostRealApply(force: Boolean, isFemale: Boolean, context: Context)
{
    if (!Hawk.contains("SP_POST_REAL_APPLY") || force)
    {
        ConfirmDialog.create(context)
                .setMessage(String.format("你已发送浏览请求，正在等待%s处理。对方处理后你会收到通知。", if (isFemale) "她" else "他"))
                .setConfirmButton("知道了", AlwaysTrueListenerA)
                .show()
        Hawk.put("SP_POST_REAL_APPLY", true)
    }
}
}
