/*
 * Lets the user view and edit their basic profile (avatar, nickname, birthday) and returns only
 * the changed fields to the screen that opened it. launch starts it for a result with a BaseUserVO
 * extra, initData fills the views from that object, and onClick opens either the avatar preview or
 * a date picker. An accepted birthday and any changed nickname are collected in updateParam, which
 * onBackPressed validates and hands back as the result. Avatar changes are not stored here:
 * onResume and the upload broadcast refetch the user and redraw only the avatar.
 */
package club.brivoza.app.usercenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.photo.ui.openAvatarPreview
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.utils.ZodiacUtil
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.model.request.UpdateUserParam
import club.brivoza.app.utils.DialogUtils
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.ch.chui.widget.EmojiEditTextView
import com.netease.nim.uikit.common.ui.imageview.HeadImageView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 编辑基础信息
 */
class EditUserBaseInfoActivity : AppBaseActivity(), View.OnClickListener {

    /**
     * Raw values from the last picker callback, kept even when the date is rejected; the select
     * fields below hold only accepted dates.
     */
    private var pickedYear: Int = 0
    private var pickedMonth: Int = 0
    private var pickedDay: Int = 0

    /**
     * Current birthday parts, with month 1-based, used to seed the picker; these defaults stay
     * when the stored birthday cannot be parsed.
     */
    private var selectYear = 2000
    private var selectMonth = 1
    private var selectDay = 1
    /**
     * Starts empty and gains only a birthday or nickname the user actually changed, so the caller
     * can apply just those fields.
     */
    private var updateParam: UpdateUserParam? = UpdateUserParam()
    private var userInfo: BaseUserVO? = null


    override fun provideLayoutResId(): Int {
        return R.layout.activity_user_info_base
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.ll_edit_info_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_birthday).setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar.setTitle("基础信息")

        // The cast needs the extra that launch puts under EXTRA_BASE_INFO.
        userInfo = intent.getSerializableExtra(EXTRA_BASE_INFO) as BaseUserVO
        // 初始化日期
        val chineseDateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
        val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val c = Calendar.getInstance()

        // Tries the "年月日" form first, then ISO "yyyy-MM-dd"; any exception from either, including
        // a null birthday, ends in 2000-01-01.
        try {
            c.time = chineseDateFormat.parse(userInfo!!.birthday)
            selectYear = c.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so March comes back as 2 and is stored as 3.
            selectMonth = c.get(Calendar.MONTH) + 1
            selectDay = c.get(Calendar.DATE)
        } catch (e: Exception) {
            try {
                c.time = isoDateFormat.parse(userInfo!!.birthday)
                selectYear = c.get(Calendar.YEAR)
                selectMonth = c.get(Calendar.MONTH) + 1
                selectDay = c.get(Calendar.DATE)
            } catch (e1: Exception) {
                // 设置默认日期
                selectYear = 2000
                selectMonth = 1
                selectDay = 1
            }

        }

        findViewById<HeadImageView>(R.id.iv_my_user_icon).loadAvatar(
            R.drawable.img_myavatar,
            if (TextUtils.isEmpty(userInfo!!.iconGif)) userInfo!!.icon else userInfo!!.iconGif, false
        )
        if (userInfo!!.isFemale()) {
            findViewById<TextView>(R.id.tv_sex).text = "女士"
        } else {
            findViewById<TextView>(R.id.tv_sex).text = "男士"
        }
        findViewById<EmojiEditTextView>(R.id.tv_nickname).setText(userInfo!!.nickName)

        // Shown unpadded, e.g. "2000年3月7日", whereas a picked date is shown zero-padded.
        if (userInfo!!.birthday != null) {
            findViewById<TextView>(R.id.tv_birthday).text = "" + selectYear + "年" + selectMonth + "月" + selectDay + "日"

        }
    }

    override fun onClick(v: View?) {
        // Views are looked up again on each click and compared by identity.
        if (v == findViewById<LinearLayout>(R.id.ll_edit_info_icon)) {
            openAvatarPreview(this, findViewById(R.id.iv_my_user_icon), true, userInfo!!, true)
        } else if (v == findViewById<TextView>(R.id.tv_birthday)) {
            DialogUtils.showDatePicker(
                this, selectYear,
                selectMonth, selectDay, object : DialogUtils.OnDateSelectListener {
                    override fun onDateSelected(year: Int, month: Int, day: Int) {
                        pickedYear = year
                        pickedMonth = month
                        pickedDay = day
                        // Unpadded date such as "2005-3-7", used only to compute the age.
                        var datetime = "" + pickedYear + "-" + pickedMonth +
                                "-" + pickedDay
                        var age = ZodiacUtil.getAge(ZodiacUtil.parseDate(datetime))
                        // The date is accepted only if all parts are non-zero and the age from
                        // ZodiacUtil.getAge is at least 14; otherwise a toast shows and the
                        // earlier selection and updateParam stay unchanged.
                        if (pickedYear != 0 && pickedMonth != 0 && pickedDay != 0 && age >= 14) {
                            selectDay = pickedDay
                            selectYear = pickedYear
                            selectMonth = pickedMonth
                            var m = ""
                            var d = ""
                            // Pads to two digits: month 3 becomes "03", 12 stays "12", so a pick
                            // of 2005/3/7 is stored as "2005-03-07".
                            if (pickedMonth > 9) m += pickedMonth else m = "0" + pickedMonth
                            if (pickedDay > 9) d += pickedDay else d = "0" + pickedDay

                            findViewById<TextView>(R.id.tv_birthday).text =
                                pickedYear.toString() + "年" + m + "月" + d + "日"

                            updateParam!!.birthday = pickedYear.toString() + "-" + m + "-" + d
                        } else {
                            ToastUtils.showMessage(getActivity(), "年龄不能小于14岁哦")
                        }
                    }
                })
        }
    }


    override fun onLeftClicked() {
        onBackPressed()
    }


    /**
     * Back acts as save: blocks when both the field and the stored value are empty for the
     * nickname or the birthday, and otherwise finishes with RESULT_OK.
     */
    override fun onBackPressed() {
        if (TextUtils.isEmpty(findViewById<EmojiEditTextView>(R.id.tv_nickname).text.toString())) {
            if (TextUtils.isEmpty(userInfo!!.nickName)) {
                ToastUtils.showShort("请填写网名")
                return
            }
        }
        if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_birthday).text.toString())) {
            if (TextUtils.isEmpty(userInfo!!.birthday)) {
                // The failure is reported to statistics before the toast, and the early return
                // keeps the screen open.
                StatisEvents.create().put("result", "失败").put("fail_reason", "未选择生日").report(getActivity(), StatisEvents.logonSave)
                ToastUtils.showShort("请选择生日")
                return
            }
        }
        val nickName = findViewById<EmojiEditTextView>(R.id.tv_nickname).text.toString()
        // An empty field or a nickname equal to the current one leaves updateParam.nickName
        // untouched; userInfo may by now be the refreshed copy from loadUserInfo.
        if (!TextUtils.isEmpty(nickName) && nickName != userInfo!!.nickName) {
            updateParam!!.nickName = findViewById<EmojiEditTextView>(R.id.tv_nickname).text.toString()
        }

        var intent = Intent()
        // The caller reads the collected changes under RESULT_DATA.
        intent.putExtra(RESULT_DATA, updateParam)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun provideBroadcastActions(): Array<String> {
        return arrayOf(
            "UPLOAD_AVATAR_NOTIFY"// 上传头像
        )
    }

    override fun onReceiveBroadcast(
        action: String,
        intent: Intent
    ) {

        // Checks the view in case it is gone when the broadcast arrives.
        if ("UPLOAD_AVATAR_NOTIFY"
                .equals(action, ignoreCase = true)) {
            if (findViewById<HeadImageView>(R.id.iv_my_user_icon) == null) {
                return
            }
            loadUserInfo()
        }
    }


    override fun onResume() {
        super.onResume()
        // Refetches on every resume, so returning from the avatar preview shows the new avatar.
        loadUserInfo()
    }

    private fun loadUserInfo() {
        // On success userInfo is replaced, which changes what onBackPressed compares against, but
        // only the avatar view is redrawn; nickname and birthday views keep their current text.
        UserModule.sharedController().refreshUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(data: BaseUserVO) {
                super.onSuccess(data)
                userInfo = data
                if (findViewById<HeadImageView>(R.id.iv_my_user_icon) == null) {
                    return
                }
                findViewById<HeadImageView>(R.id.iv_my_user_icon).loadAvatar(
                    R.drawable.img_myavatar,
                    if (TextUtils.isEmpty(userInfo!!.iconGif)) userInfo!!.icon else userInfo!!.iconGif, false
                )

            }
        })
    }

    companion object {

        const val REQ_BASE_INFO = 3000 // 请求编辑用户数据的请求码
        const val EXTRA_BASE_INFO = "EXTRA_BASE_INFO"
        const val RESULT_DATA = "RESULT_DATA"

        /**
         * Starts the editor for a result under REQ_BASE_INFO; the caller should match that code to
         * read RESULT_DATA.
         */
        fun launch(activity: Activity, mUser: BaseUserVO) {

            val intent = Intent(activity, EditUserBaseInfoActivity::class.java)
            intent.putExtra(EXTRA_BASE_INFO, mUser)
            activity.startActivityForResult(intent, REQ_BASE_INFO)

        }
    }
}
