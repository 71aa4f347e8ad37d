/*
 * Collects a newly registered user's birthday, relationship status and two tag lists, then submits
 * them as a profile update and routes to the home screen. The sex chosen before this screen
 * arrives as an intent extra set by start and read in initData. Click handlers and
 * onActivityResult fill a shared UpdateUserParam and a BaseUserVO mirror. The finish button first
 * asks for the phone-state permission and only then calls submitRegistration. submitRegistration
 * validates, sends the update, stores returned token fields and opens a tab picked from the
 * server's default tab.
 */
package club.brivoza.app.usercenter.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.club.ClubHost
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.ResultCallback
import club.brivoza.app.config.model.entity.SConfigTemplateVO
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.session.UserTokenStore
import club.brivoza.app.ui.view.BaseFlowLabel
import club.brivoza.app.ui.view.FemaleMyLabel
import club.brivoza.app.ui.view.MaleMyLabel
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.utils.ZodiacUtil
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.model.entity.SUserVO
import club.brivoza.app.user.model.menum.EnumDefaultTab
import club.brivoza.app.user.model.request.UpdateUserParam
import club.brivoza.app.user.ui.activity.MyTagActivity
import club.brivoza.app.utils.ConfirmDialog
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.UserStorage
import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogFactory
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import java.util.ArrayList

/**
 * Handles every clickable view itself: initListener registers this activity as the listener, and
 * onClick tells the views apart by comparing them with the views looked up by id.
 */
class EditRegUserActivity : AppBaseActivity(), View.OnClickListener {

    /**
     * Set once in initData from the sex extra. It picks the emotion list, and the label view style
     * in both label sections.
     */
    private var isFemale: Boolean = false
    /**
     * Raw values from the last date-picker callback. They are kept even when the age check rejects
     * that date.
     */
    private var pickedYear: Int = 0
    private var pickedMonth: Int = 0
    private var pickedDay: Int = 0

    override fun provideLayoutResId(): Int {
        return R.layout.activity_user_info_reg
    }

    /**
     * Seed values for the date picker. They change only after a date passes the age check, so a
     * rejected date does not move the picker's starting point.
     */
    private var selectYear: Int = 2000
    private var selectMonth: Int = 1
    private var selectDay: Int = 1

    /**
     * Index of the chosen status within the sex-specific template list, passed back to the list
     * dialog as its current selection. It stays -1 until the user picks a status.
     */
    private var emotionIndex: Int = -1
    private var emotionTemplate = SConfigTemplateVO()

    /**
     * Collects every field sent by submitRegistration: gender, birthday, emotion status and both
     * label lists.
     */
    private var updateParam = UpdateUserParam()
    /**
     * Kept in step with updateParam's gender and labels so the tag screen opened by openMyTag
     * receives the current selections.
     */
    private var mUser = BaseUserVO()

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initListener() {

        findViewById<TextView>(R.id.tv_birthday).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_maleEmotion).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_my_labels).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_my_wantLabels).setOnClickListener(this)

        findViewById<Button>(R.id.btn_finish).setOnClickListener(this)
    }

    /**
     * Time in milliseconds of the last submission that passed the throttle in submitRegistration.
     * Zero means nothing has been submitted yet.
     */
    private var lastSubmitTime: Long = 0
    private var sex = ""

    /**
     * The date seeds are reset here as well as in their initializers. Gender is copied into both
     * the request and the user mirror, so it is sent even though this screen never edits it.
     */
    override fun initData(savedInstanceState: Bundle?) {
        selectYear = 2000
        selectMonth = 1
        selectDay = 1

        sex = intent.getStringExtra(sexExtraKey)
        mSDKTitleBar.setTitle("完善资料")

        updateParam.gender = sex
        mUser.gender = sex
        // The comparison ignores case, and any value other than "female" counts as male.
        isFemale = "female".equals(sex, ignoreCase = true)

        StatisEvents.logEvent(
            activity,
            StatisEvents.logonInfo
        )
    }

    override fun onClick(v: View?) {
        // A date counts only if every part is non-zero and ZodiacUtil reports an age of at least
        // 14. For example, picking 2005, 3 and 7 builds "2005-3-7" for the age check, stores
        // "2005-03-07" in the birthday field and shows it zero-padded with the year, month and day
        // characters.
        if (v == findViewById<TextView>(R.id.tv_birthday)) {
            DialogUtils.showDatePicker(this, selectYear, selectMonth, selectDay, object : DialogUtils.OnDateSelectListener {

                override fun onDateSelected(
                    year: Int,
                    month: Int,
                    day: Int
                ) {
                    pickedYear = year
                    pickedMonth = month
                    pickedDay = day
                    val tempReg = pickedYear.toString() + "-" + pickedMonth + "-" + pickedDay
                    val date = ZodiacUtil.parseDate(tempReg)
                    val age = ZodiacUtil.getAge(date)
                    if (pickedYear != 0 && pickedMonth != 0 && pickedDay != 0 && age >= 14) {

                        selectDay = pickedDay
                        selectYear = pickedYear
                        selectMonth = pickedMonth

                        // The month and day are padded to two digits only for storage and display.
                        // The unpadded tempReg above is used only for parsing.
                        val strMonth = if (pickedMonth > 9) "$pickedMonth" else "0$pickedMonth"
                        val strDay = if (pickedDay > 9) "$pickedDay" else "0$pickedDay"
                        val tvBirth = findViewById<TextView>(R.id.tv_birthday)
                        tvBirth.text = pickedYear.toString() + "年" + strMonth + "月" + strDay + "日"
                        updateParam.birthday = pickedYear.toString() + "-" + strMonth + "-" + strDay
                    } else {
                        ToastUtils.showMessage(activity, "年龄不能小于14岁哦")
                    }

                }
            })
        } else if (v == findViewById<TextView>(R.id.tv_maleEmotion)) {

            // The config is loaded on every tap instead of being cached, so the list always
            // reflects what loadConfig returns at that moment.
            ConfigComponent.getConfigController().loadConfig(object : club.brivoza.app.config.ResultCallback<SConfigVO> {
                override fun onSuccess(result: SConfigVO?) {
                    if (result != null) {
                        val dataList = ArrayList<String>()
                        if (isFemale) {
                            val template = result.femaleEmotionStatus
                            // The cancel entry is added only when the template has items. An empty
                            // or missing template therefore gives an empty dialog list.
                            if (template != null && template.size > 0) {

                                for (s in template) {
                                    dataList.add(s.key)
                                }
                                dataList.add("取消")
                            }

                        } else {
                            val template = result.maleEmotionStatus
                            if (template != null && template.size > 0) {
                                for (s in template) {
                                    dataList.add(s.key)
                                }
                                dataList.add("取消")

                            }
                        }
                        DialogUtils.showListDialog(
                            mActivity,
                            "感情状态",
                            null,
                            dataList,
                            1,
                            emotionIndex
                        ) { selected ->
                            val tempValue = selected as String
                            // A label is matched back to its template by key, and the first match
                            // wins. The template's value, not the displayed key, is what goes into
                            // updateParam.emotionStatus.
                            if (tempValue != "取消") {
                                findViewById<TextView>(R.id.tv_maleEmotion).text = tempValue
                                if (isFemale) {
                                    val template = result.femaleEmotionStatus
                                    for (i in 0 until template.size) {
                                        if (template[i].key == tempValue) {
                                            this@EditRegUserActivity.emotionTemplate = template[i]
                                            emotionIndex = i
                                            updateParam.emotionStatus = this@EditRegUserActivity.emotionTemplate.value
                                            break
                                        }
                                    }

                                } else {
                                    val template = result.maleEmotionStatus
                                    for (i in 0 until template.size) {
                                        if (template[i].key == tempValue) {
                                            this@EditRegUserActivity.emotionTemplate = template[i]
                                            emotionIndex = i
                                            updateParam.emotionStatus = this@EditRegUserActivity.emotionTemplate.value
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // A config failure is ignored, so the tap simply opens no dialog.
                override fun onFailed() {

                }
            })
        } else if (v == findViewById<LinearLayout>(R.id.ll_my_labels)) {
            // The third argument selects which tag list is edited: 0 for the user's own labels,
            // matched by REQ_LABEL_MYSELF results, and 1 for wanted labels. The result comes back
            // through onActivityResult.
            UserModule.sharedFlow().openMyTag(
                activity,
                mUser,
                0,
                true
            )
        } else if (v == findViewById<LinearLayout>(R.id.ll_my_wantLabels)) {
            UserModule.sharedFlow().openMyTag(
                activity,
                mUser,
                1,
                true
            )
        } else if (v == findViewById<Button>(R.id.btn_finish)) {
            //点击完成注册

            AndPermission.with(activity)
                .permission(Manifest.permission.READ_PHONE_STATE)
                .callback(object : PermissionListener {
                    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                        submitRegistration()
                    }

                    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                        // When the user has chosen never to be asked again, the only way forward
                        // is the settings screen. The result of that screen is handled under 20001
                        // in onActivityResult.
                        if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                            DialogFactory.showConfirmDialog(
                                activity, "权限不足", "为了避免恶意用户骚扰，SUGAR风控系统需要获取你的手机信息进行风险检测", "去授权"
                                , "取消"
                            ) { event ->
                                if (event == EnumConfirmDialogButton.MIDDLE) {
                                    AppUtils.openAppSettingsForResult(activity, 20001)
                                }
                            }
                        }
                    }
                })
                .rationale { requestCode, rationale ->
                    DialogFactory.showConfirmDialog(
                        activity,
                        "权限不足", "为了避免恶意用户骚扰，SUGAR风控系统需要获取你的手机信息进行风险检测", "允许授权", "取消"
                    ) { event ->
                        if (event == EnumConfirmDialogButton.MIDDLE) {
                            // The middle button continues the permission request and the right
                            // button cancels it.
                            rationale.resume()
                        } else if (event == EnumConfirmDialogButton.RIGHT) {
                            rationale.cancel()
                        }

                    }
                }
                .start()

        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MyTagActivity.REQ_LABEL_MYSELF -> {
                if (resultCode == Activity.RESULT_OK) {
                    // When the result is RESULT_OK, data is assumed to be non-null and to carry an
                    // ArrayList<String> under "RESULT_DATA". The list is shared by the request,
                    // the user mirror and the label adapter.
                    val myLabelData = data!!.getSerializableExtra("RESULT_DATA") as ArrayList<String>
                    updateParam.labels = myLabelData
                    mUser.labels = myLabelData
                    showMyLabels(isFemale, myLabelData)
                }
            }
            MyTagActivity.REQ_LABEL_WANT -> {
                if (resultCode == Activity.RESULT_OK) {
                    val myWantLabelData = data!!.getSerializableExtra("RESULT_DATA") as ArrayList<String>
                    updateParam.wantLabels = myWantLabelData
                    mUser.wantLabels= myWantLabelData
                    showWantLabels(isFemale, myWantLabelData)
                }
            }
            // Returning from app settings gives no useful result code, so the permission is
            // checked again directly. Submission is retried only if it is now granted.
            20001 -> {

                val hasPermission = AndPermission.hasPermission(activity, Manifest.permission.READ_PHONE_STATE)
                if (hasPermission) {
                    submitRegistration()
                }
            }
            else -> {
            }
        }
    }

    /**
     * An empty or null list shows the placeholder text and hides the flow layout. Otherwise it
     * builds one label view per string, styled by sex.
     */
    private fun showMyLabels(isFemale: Boolean, myLabels: ArrayList<String>?) {
        if (myLabels == null || myLabels.isEmpty()) {
            findViewById<View>(R.id.tv_my_labels).visibility = View.VISIBLE
            findViewById<View>(R.id.my_labels).visibility = View.GONE
        } else {
            findViewById<View>(R.id.tv_my_labels).visibility = View.GONE
            findViewById<View>(R.id.my_labels).visibility = View.VISIBLE

            val flowLayout = findViewById<TagFlowLayout>(R.id.my_labels)
            // A new adapter is set each time the list changes, so the flow layout is rebuilt from
            // the latest result.
            flowLayout.adapter = object : TagAdapter<String>(myLabels) {
                override fun getView(
                    parent: FlowLayout,
                    position: Int,
                    t: String
                ): View {
                    val label: BaseFlowLabel =
                        if (isFemale) FemaleMyLabel(activity) else MaleMyLabel(
                            activity
                        )
                    label.setLabelText(t)
                    return label
                }
            }
            // Tapping any tag reopens the editor for the user's own labels (mode 0). Returning
            // false lets TagFlowLayout carry on with its own tag-click handling.
            findViewById<TagFlowLayout>(R.id.my_labels).setOnTagClickListener { view, position, parent ->
                UserModule.sharedFlow().openMyTag(
                    activity,
                    mUser,
                    0,
                    true
                )
                false
            }

        }
    }


    /**
     * This makes the wanted-labels section visible whatever the list holds. The label style is the
     * reverse of showMyLabels: a female user sees MaleMyLabel views here.
     */
    private fun showWantLabels(isFemale: Boolean, wantLabels: ArrayList<String>?) {
        findViewById<View>(R.id.wantlabels_layout).visibility = View.VISIBLE
        if (wantLabels == null || wantLabels.isEmpty()) {
            findViewById<View>(R.id.hint_my_wantLabels).visibility = View.VISIBLE
            findViewById<View>(R.id.my_wantLabels).visibility = View.GONE
        } else {
            findViewById<View>(R.id.hint_my_wantLabels).visibility = View.GONE
            findViewById<View>(R.id.my_wantLabels).visibility = View.VISIBLE

            val flowLayout = findViewById<TagFlowLayout>(R.id.my_wantLabels)
            flowLayout.adapter = object : TagAdapter<String>(wantLabels) {
                override fun getView(
                    parent: FlowLayout,
                    position: Int,
                    t: String
                ): View {
                    val label: BaseFlowLabel =
                        if (isFemale) MaleMyLabel(activity) else FemaleMyLabel(
                            activity
                        )
                    label.setLabelText(t)
                    return label
                }
            }
            // Tapping a tag reopens the editor in wanted-labels mode (1).
            findViewById<TagFlowLayout>(R.id.my_wantLabels).setOnTagClickListener { view, position, parent ->
                UserModule.sharedFlow().openMyTag(
                    activity,
                    mUser,
                    1,
                    true
                )
                false
            }
        }
    }

    private fun submitRegistration() {

        // Calls less than 2000 ms after the last accepted call are dropped. For example, a second
        // call 1500 ms after the first returns at once. The timestamp is saved before validation,
        // so a call that fails validation still blocks the next two seconds.
        val current = System.currentTimeMillis()
        val gaps = current - lastSubmitTime
        if (gaps < 2000) {
            return
        }
        lastSubmitTime = current
        showProgress()
        // The birthday is checked first, then the emotion status. Each failure hides the progress,
        // reports the failure reason and stops before any network call.
        if (TextUtils.isEmpty(updateParam.birthday)) {
            hideProgress()
            StatisEvents.create().put(
                "result",
                "失败"
            ).put(
                "fail_reason",
                "未选择生日"
            ).report(
                activity,
                StatisEvents.logonSave
            )
            ToastUtils.showShort("请填写生日")
            return
        }

        // The status is validated through the text shown in the view, which is set only after a
        // non-cancel choice, not through updateParam.
        val emotionStatus = findViewById<TextView>(R.id.tv_maleEmotion)
        if (TextUtils.isEmpty(emotionStatus.text.toString())) {
            hideProgress()
            StatisEvents.create().put(
                "result",
                "失败"
            ).put(
                "fail_reason",
                "未选择感情状态"
            ).report(
                activity,
                StatisEvents.logonSave
            )
            ToastUtils.showShort("请选择感情状态")
            return
        }

        val finishBtn = findViewById<Button>(R.id.btn_finish)
        // The button stays unclickable until onFinish re-enables it.
        finishBtn.isClickable = false

        UserModule.sharedController().updateUser(updateParam, object : ApiCallback<SUserVO>() {
            override fun onSuccess(status: SUserVO?) {
                super.onSuccess(status)
                ToastUtils.showShort("保存成功")

                StatisEvents.logEventValue(
                    activity,
                    StatisEvents.logonSave,
                    "result",
                    "成功"
                )

                var tab: String? = null
                if (status != null) {

                    // The stored token is assumed to exist, since this screen follows a logged-in
                    // registration. Only the gender and registration status are overwritten before
                    // it is saved back.
                    val oldToken = UserTokenStore.loadToken()!!
                    oldToken.gender = status.gender
                    oldToken.registerStatus = status.registerStatus
                    UserTokenStore.saveToken(
                        oldToken
                    )
                    // Sets a per-user flag keyed by the returned user id.
                    UserStorage.putForUser("SPKeys_SP_NEW_REG_USER_RED", status.id, true)

                    val profile = status
                    GrowingTracker.reportUserProfile(profile)
                    GrowingTracker.newEventBuilder(EventNames.registerSuccess).track2()

                    // The default tab is compared by identity with the enum constants. Only wish
                    // and moment map to a tab name, and any other value or null leads to the plain
                    // home screen.
                    val defalutTab = status.defaultTab
                    if (defalutTab != null) {
                        if (defalutTab === EnumDefaultTab.wish) {
                            tab = "SUGAR"
                        } else if (defalutTab === EnumDefaultTab.moment) {
                            tab = "显摆"
                        }
                    }

                }
                if (TextUtils.isEmpty(tab)) {
                    ClubHost.currentFlow().startHome(activity)
                } else {
                    ClubHost.currentFlow().startMainTab(activity, tab!!)
                }
                // The broadcast is sent after navigation has been started and before this activity
                // finishes, so listeners can react to the completed registration.
                LocalBroadcasts.sendAction(
                    "SUGAR_SESSION_REG_FINISH"
                )
                finish()
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                // A "badword" code shows the server message in a confirm dialog. Any other failure
                // shows it as a toast.
                if ("badword" == status.msgCode) {
                    val mConfirmDialog = ConfirmDialog.create(activity)
                    mConfirmDialog.setTitleText("保存失败")
                        .setMessage(status.message)
                        .setConfirmButton(
                            "好的"
                        ) { view, action, dialog -> true }
                    mConfirmDialog.show()
                } else {
                    ToastUtils.showShort(status.message)
                }
            }

            // Runs after either outcome and undoes what submitRegistration set before the request:
            // the disabled button and the progress indicator.
            override fun onFinish() {
                super.onFinish()
                val finishBtn = findViewById<Button>(R.id.btn_finish)
                finishBtn.isClickable = true
                hideProgress()
            }
        })
    }


    /**
     * 左上角
     */
    override fun onLeftClicked() {
        // The title-bar back button goes through the same leave confirmation as the system back
        // key.
        onBackPressed()
    }

    override fun onBackPressed() {
        // Back never leaves directly. Only the leave button calls finish, and the other button
        // just closes the dialog, so nothing is saved either way.
        ConfirmDialog.create(activity)
            .setTitleText("你还没保存修改哦，确定离开吗？")
            .setConfirmButton(
                "按错了"
            ) { view, action, dialog -> true }
            .setCancelButton(
                "离开"
            ) { view, action, dialog ->
                finish()
                true
            }
            .show()
    }

    companion object {

        /**
         * This key links start, which writes the extra, and initData, which reads it.
         */
        private val sexExtraKey = "EXTRA_SEX"

        /**
         * Sex is passed as the string "female" or "male", which initData compares ignoring case.
         */
        fun start(activity: Context, isFemale: Boolean) {
            val intent = Intent(activity, EditRegUserActivity::class.java)
            intent.putExtra(sexExtraKey, if (isFemale) "female" else "male")
            activity.startActivity(intent)
        }
    }
}
