/*
 * Lets the user choose who can see a moment: open to everyone, hidden from chosen users, or shown
 * only to chosen users. The choice is written back into the SPMomentShowTo object held by the
 * moment controller. Two MomentShowToSelectUtil panels, one for each restricted mode, share that
 * object. initView builds the panels, initListener wires their clicks, and initData loads the
 * saved mode, then fetches each panel's user names and the user labels. Ticking a label writes
 * into the shared labelMap and into a list kept for that panel. The right title-bar button checks
 * the active panel, fits labelMap to it and saves.
 */
package club.brivoza.app.moment.ui.activity

import club.brivoza.app.moment.MomentComponent
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.moment.model.entity.SPMomentShowTo
import club.brivoza.app.moment.model.result.MomentUserListResult
import club.brivoza.app.moment.ui.view.MomentShowToItemView
import club.brivoza.app.moment.utils.MomentShowToSelectUtil
import club.brivoza.app.moment.utils.MomentShowToSelectUtil.ShowToSelectStyle
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.SUserLabelVO
import club.brivoza.app.user.model.result.UserLabelListResult

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogUtils

/**
 * Implements View.OnClickListener only for the open row; the two panels get their own listener
 * objects in initListener.
 */
class MomentShowToActivity : AppBaseActivity(), View.OnClickListener {

    /**
     * Starts as OPEN, but initData overwrites it with the saved mode before the first
     * refreshSelection.
     */
    private var selectOption: SelectOption = SelectOption.OPEN

    /**
     * enumValue is the string passed to MomentUserSearchActivity and getInvisibleUsers to say
     * which list is meant; this class never sends OPEN's value.
     */
    enum class SelectOption(val enumValue: String) {
        OPEN("open"),
        HIDE_TO("target_invisible"),
        SHOW_TO("target_visible")
    }

    /**
     * Open-row views, bound in initView; as lateinit fields they throw if read before initView
     * runs.
     */
    lateinit var ll_open: View
    lateinit var iv_open: ImageView
    lateinit var tv_open: TextView

    /**
     * Red-style panel for hiding from chosen users; showTo below is the theme-style panel for
     * showing only to them.
     */
    private lateinit var hideTo: MomentShowToSelectUtil
    private lateinit var showTo: MomentShowToSelectUtil

    /**
     * Page index passed to getInvisibleUsers; nothing in this class changes it, so every load asks
     * for page 0.
     */
    private var hideToPage = 0
    private var showToPage = 0

    // Set after returning from the user search so the loaded names update the search checkbox
    private var awaitingResult = false
    /**
     * Names from the last load for each panel, each followed by a full-width comma; an empty
     * string means no user, which onRightClicked uses to block saving while search is ticked.
     */
    private var hideToNames: String = ""
    private var showToNames: String = ""

    // Labels ticked in each panel, kept apart because both panels write to one labelMap
    private val hideToLabels = ArrayList<SUserLabelVO>()
    private val showToLabels = ArrayList<SUserLabelVO>()

    /**
     * Taken from getMomentController().showTo in initData and handed back through setShowTo when
     * saving, so edits here change the controller's object.
     */
    lateinit var mMomentShow: SPMomentShowTo

    override fun provideLayoutResId(): Int {
        return R.layout.activity_moment_show_to
    }

    /**
     * Must run before initListener and initData, which read these fields.
     */
    override fun initView(savedInstanceState: Bundle?) {
        ll_open = findViewById(R.id.ll_open)
        iv_open = findViewById(R.id.iv_open) as ImageView
        tv_open = findViewById(R.id.tv_open)

        hideTo = MomentShowToSelectUtil(
            findViewById(R.id.layout_hide_to),
            "不给谁看",
            "选中的用户不可见",
            ShowToSelectStyle.RED_STYLE
        )

        showTo = MomentShowToSelectUtil(
            findViewById(R.id.layout_show_to),
            "部分可见",
            "选中的用户可见",
            ShowToSelectStyle.THEME_STYLE
        )
    }

    /**
     * Each panel gets its own listener, so the same child ids (ll_hide, ll_search_user, btn_for_*)
     * reach the right panel and request code.
     */
    override fun initListener() {
        val hideToClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The btn_for_* rows call performClick on the panel's check box, so the box's own
                // click handling runs rather than isChecked being set here.
                when (v!!.id) {
                    R.id.ll_hide -> {
                        // Tapping a header toggles: HIDE_TO goes back to OPEN, while OPEN or
                        // SHOW_TO becomes HIDE_TO, so at most one panel is active.
                        selectOption = if (selectOption == SelectOption.HIDE_TO) SelectOption.OPEN else SelectOption.HIDE_TO
                        refreshSelection()
                    }
                    R.id.ll_search_user -> {
                        // The request code tells onActivityResult which panel's names to reload
                        // once the search returns.
                        MomentUserSearchActivity.start(
                            activity,
                            HIDE_TO_SEARCH_USER_REQ_CODE,
                            SelectOption.HIDE_TO.enumValue
                        )
                    }
                    R.id.btn_for_contacts -> hideTo.getContactsCheckBox().performClick()
                    R.id.btn_for_male -> hideTo.getMaleCheckBox().performClick()
                    R.id.btn_for_female -> hideTo.getFemaleCheckBox().performClick()
                    R.id.btn_for_noCerts -> hideTo.getNoCertsCheckBox().performClick()
                }

            }
        }
        val showToClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v!!.id) {
                    R.id.ll_hide -> {
                        selectOption = if (selectOption == SelectOption.SHOW_TO) SelectOption.OPEN else SelectOption.SHOW_TO
                        refreshSelection()
                    }
                    R.id.ll_search_user -> {
                        MomentUserSearchActivity.start(
                            activity,
                            SHOW_TO_SEARCH_USER_REQ_CODE,
                            SelectOption.SHOW_TO.enumValue
                        )
                    }
                    R.id.btn_for_contacts -> showTo.getContactsCheckBox().performClick()
                    R.id.btn_for_male -> showTo.getMaleCheckBox().performClick()
                    R.id.btn_for_female -> showTo.getFemaleCheckBox().performClick()
                    R.id.btn_for_noCerts -> showTo.getNoCertsCheckBox().performClick()
                }

            }
        }

        ll_open.setOnClickListener(this)

        hideTo.setOnClickListener(hideToClickListener)
        showTo.setOnClickListener(showToClickListener)
    }

    /**
     * Order matters: selectOption and both panels are set from mMomentShow before
     * refreshSelection, and the three loads run last because their callbacks write into the panels
     * and mMomentShow.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("谁可以看")
            mSDKTitleBar.setRightLabel("完成", null, Color.WHITE)
            mSDKTitleBar.findViewById<View>(R.id.titlebar_title_tv).setBackgroundColor(Color.parseColor("#5856D6"))
        }
        mMomentShow = MomentComponent.getMomentController().showTo
        selectOption = mMomentShow.selectOption

        // Both panels receive the same object.
        hideTo.setShowTo(mMomentShow)
        showTo.setShowTo(mMomentShow)

        refreshSelection()

        // The three requests start together, and nothing here orders their callbacks.
        loadHideToUsers()
        loadShowToUsers()
        loadUserLabels()
    }

    /**
     * Checks the active panel, copies its check boxes into mMomentShow, hands it to the controller
     * and closes; any failed check returns and leaves the screen open.
     */
    override fun onRightClicked() {
        super.onRightClicked()

        // Search-by-user is ticked but the last load gave no names, so a toast is shown and
        // nothing is saved.
        if (selectOption == SelectOption.HIDE_TO && hideTo.isSearchChecked()) {
            if (TextUtils.isEmpty(hideToNames)) {
                ToastUtils.showShort("至少选择一名用户哦")
                return
            }
        }
        if (selectOption == SelectOption.SHOW_TO && showTo.isSearchChecked()) {
            if (TextUtils.isEmpty(showToNames)) {
                ToastUtils.showShort("至少选择一名用户哦")
                return
            }
        }

        // Written before the panel checks below; each restricted branch writes it again after
        // passing.
        mMomentShow.selectOption = selectOption

        when (selectOption) {
            SelectOption.HIDE_TO -> {
                // Only labels ticked in this panel, or saved earlier, count towards this check.
                keepPanelLabels(hideToLabels, showToLabels)
                // Passes if the panel reports any selection or any label is left in labelMap.
                if (!hideTo.isAnySelected() && mMomentShow.labelMap.isEmpty()) {
                    // The check fails only when this panel has no labels, so the swap puts back
                    // the other panel's labels that were just removed: show-to ticked {2} gives
                    // {2}, then {}, then {2}.
                    keepPanelLabels(showToLabels, hideToLabels)
                    DialogUtils.showMessage(getActivity(), "请选择你不想给谁看哦", "确定") { }
                    return
                }

                mMomentShow.selectOption = selectOption

                mMomentShow.forContacts = hideTo.getContactsCheckBox().isChecked
                mMomentShow.forFemale = hideTo.getFemaleCheckBox().isChecked
                // forInvisible takes the state of the search-by-user check box.
                mMomentShow.forInvisible = hideTo.getSearchCheckBox().isChecked
                mMomentShow.forMale = hideTo.getMaleCheckBox().isChecked
                mMomentShow.forNoCerts = hideTo.getNoCertsCheckBox().isChecked

                // The controller gets back the same object it handed out in initData.
                MomentComponent.getMomentController().setShowTo(mMomentShow)

                // RESULT_OK lets the caller of start() know a choice was saved.
                setResult(RESULT_OK)
                finish()
            }
            SelectOption.SHOW_TO -> {
                // Same steps as the HIDE_TO branch with the two panels swapped.
                keepPanelLabels(showToLabels, hideToLabels)
                if (!showTo.isAnySelected() && mMomentShow.labelMap.isEmpty()) {
                    keepPanelLabels(hideToLabels, showToLabels)
                    DialogUtils.showMessage(getActivity(), "请告诉我你想给谁看呢", "确定") { }
                    return
                }

                mMomentShow.selectOption = selectOption

                mMomentShow.forContacts = showTo.getContactsCheckBox().isChecked
                mMomentShow.forFemale = showTo.getFemaleCheckBox().isChecked
                mMomentShow.forInvisible = showTo.getSearchCheckBox().isChecked
                mMomentShow.forMale = showTo.getMaleCheckBox().isChecked
                mMomentShow.forNoCerts = showTo.getNoCertsCheckBox().isChecked

                MomentComponent.getMomentController().setShowTo(mMomentShow)

                setResult(RESULT_OK)
                finish()
            }
            else -> {
                // OPEN: labelMap and the for* flags are saved as they are; only the mode changes.
                MomentComponent.getMomentController().setShowTo(mMomentShow)
                setResult(RESULT_OK)
                finish()
            }
        }


    }

    /**
     * Only the open row uses this listener; choosing OPEN does not clear panel check boxes or
     * labels.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_open -> {
                selectOption = SelectOption.OPEN
                refreshSelection()
            }
        }
    }

    /**
     * Changes only the view: the open row shows its mark and one color for OPEN and is dimmed
     * otherwise, and at most one panel arrow is expanded. mMomentShow is not touched.
     */
    private fun refreshSelection() {
        when (selectOption) {
            SelectOption.OPEN -> {
                iv_open.visibility = View.VISIBLE
                tv_open.setTextColor(Color.parseColor("#FF5856D6"))

                hideTo.setArrowExpanded(false)
                showTo.setArrowExpanded(false)
            }
            SelectOption.HIDE_TO -> {
                iv_open.visibility = View.INVISIBLE
                tv_open.setTextColor(Color.parseColor("#FF474766"))

                hideTo.setArrowExpanded(true)
                showTo.setArrowExpanded(false)
            }
            SelectOption.SHOW_TO -> {
                iv_open.visibility = View.INVISIBLE
                tv_open.setTextColor(Color.parseColor("#FF474766"))

                hideTo.setArrowExpanded(false)
                showTo.setArrowExpanded(true)
            }
        }
    }

    /**
     * Removes every label in other from labelMap, then puts every label in own; a label id in both
     * lists ends up present because the puts run last.
     */
    private fun keepPanelLabels(own: List<SUserLabelVO>, other: List<SUserLabelVO>) {
        for (label in other) mMomentShow.labelMap.remove(label.labelId)
        for (label in own) mMomentShow.labelMap.put(label.labelId, label.labelName)
    }

    /**
     * Any result other than RESULT_OK, or an unknown request code, goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                HIDE_TO_SEARCH_USER_REQ_CODE -> {
                    // Makes the next load's onSuccess tick or untick the search box, depending on
                    // whether names came back.
                    awaitingResult = true
                    showProgress()
                    loadHideToUsers()
                }
                SHOW_TO_SEARCH_USER_REQ_CODE -> {
                    awaitingResult = true
                    showProgress()
                    loadShowToUsers()
                }
                else -> {
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Clears the names before the request, so a failed request leaves hideToNames empty and
     * onRightClicked then refuses to save while search is ticked.
     */
    private fun loadHideToUsers() {
        hideToNames = ""
        MomentComponent.getMomentController()
            .getInvisibleUsers(
                hideToPage,
                SelectOption.HIDE_TO.enumValue,
                object :
                    ApiCallback<MomentUserListResult>() {
                    override fun onSuccess(it: MomentUserListResult?) {
                        super.onSuccess(it)
                        it?.let {
                            // Joins each user's showName with a trailing full-width comma: users A
                            // and B give "A，B，". A null list gives "", and a null result leaves
                            // the cleared value.
                            hideToNames = if (it.users != null) {
                                val sb = StringBuilder()
                                sb.append(hideToNames)
                                for (ub in it.users) {
                                    sb.append(ub.showName).append("，")
                                }
                                sb.toString()
                            } else {
                                ""
                            }
                        }

                        // Only after a return from the search; on the first load from initData the
                        // box keeps its current state.
                        if (awaitingResult) {
                            hideTo.setSearchChecked(!TextUtils.isEmpty(hideToNames))
                        }
                    }

                    override fun onFailed(status: APIStatus?) {
                        super.onFailed(status)
                        status?.let {
                            ToastUtils.showShort(it.message)
                        }
                    }

                    // Runs on success or failure: passes the current names to the panel, whether
                    // filled or empty, and resets awaitingResult for the next load.
                    override fun onFinish() {
                        super.onFinish()
                        hideProgress()
                        hideTo.setSearchIds(hideToNames)
                        awaitingResult = false
                    }
                })
    }

    /**
     * Mirrors loadHideToUsers, reading visibleUsers and sending SHOW_TO's value through the same
     * getInvisibleUsers call.
     */
    private fun loadShowToUsers() {
        showToNames = ""
        MomentComponent.getMomentController()
            .getInvisibleUsers(
                showToPage,
                SelectOption.SHOW_TO.enumValue,
                object :
                    ApiCallback<MomentUserListResult>() {
                    override fun onSuccess(it: MomentUserListResult?) {
                        super.onSuccess(it)
                        it?.let {
                            showToNames = if (it.visibleUsers != null) {
                                val sb = StringBuilder()
                                sb.append(showToNames)
                                for (ub in it.visibleUsers) {
                                    sb.append(ub.showName).append("，")
                                }

                                sb.toString()
                            } else {
                                ""
                            }
                        }

                        if (awaitingResult) {
                            showTo.setSearchChecked(!TextUtils.isEmpty(showToNames))
                        }
                    }

                    override fun onFailed(status: APIStatus?) {
                        super.onFailed(status)
                        status?.let {
                            ToastUtils.showShort(it.message)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideProgress()
                        showTo.setSearchIds(showToNames)
                        awaitingResult = false
                    }
                })
    }

    /**
     * Clears both panels, then builds one MomentShowToItemView per label in each, so each label
     * appears twice, with a separate listener for each panel.
     */
    private fun loadUserLabels() {
        hideTo.clearMemberViews()
        showTo.clearMemberViews()
        UserModule.sharedController()
            .listUserLabels(object : ApiCallback<UserLabelListResult>() {
                override fun onSuccess(it: UserLabelListResult?) {
                    super.onSuccess(it)
                    it?.let {
                        // The result is iterated directly as a collection of SUserLabelVO.
                        for (userLabelVO in it) {
                            val view = MomentShowToItemView(activity, null)
                            view.setStyle(hideTo.getStyle())
                            view.setClickListener(object :
                                MomentShowToItemView.CheckedChangeListener {
                                override fun onCheckChanged(
                                    isChecked: Boolean,
                                    userLabelVO: SUserLabelVO
                                ) {
                                    // Keeps hideToLabels in step: add on check, and on uncheck
                                    // remove every entry with that labelId, so repeated adds go
                                    // too. labelMap is shared, so unticking here removes the id
                                    // even if the other panel has it ticked; keepPanelLabels in
                                    // onRightClicked puts the active panel's labels back.
                                    if (isChecked) hideToLabels.add(userLabelVO) else hideToLabels.removeAll { it.labelId == userLabelVO.labelId }
                                    if (isChecked) {
                                        mMomentShow.labelMap.put(
                                            userLabelVO.labelId,
                                            userLabelVO.labelName
                                        )
                                    } else {
                                        mMomentShow.labelMap.remove(userLabelVO.labelId)
                                    }
                                }
                            })
                            view.bindUserLabel(userLabelVO)
                            // Added to the hide-to panel after binding, in the order the labels
                            // arrive.
                            hideTo.addMemberView(view)
                        }

                        for (userLabelVO in it) {
                            val view = MomentShowToItemView(activity, null)
                            view.setClickListener(object :
                                MomentShowToItemView.CheckedChangeListener {
                                override fun onCheckChanged(
                                    isChecked: Boolean,
                                    userLabelVO: SUserLabelVO
                                ) {
                                    // Same bookkeeping for showToLabels; the labelMap edits below
                                    // act on the same shared map.
                                    if (isChecked) showToLabels.add(userLabelVO) else showToLabels.removeAll { it.labelId == userLabelVO.labelId }
                                    if (isChecked) {
                                        mMomentShow.labelMap.put(
                                            userLabelVO.labelId,
                                            userLabelVO.labelName
                                        )
                                    } else {
                                        mMomentShow.labelMap.remove(userLabelVO.labelId)
                                    }
                                }
                            })
                            view.bindUserLabel(userLabelVO)
                            showTo.addMemberView(view)
                        }
                    }
                }

                override fun onFailed(status: APIStatus) {
                    super.onFailed(status)
                    ToastUtils.showShort(status.message)
                }

                // Hides progress when the label request ends, on success or failure.
                override fun onFinish() {
                    hideProgress()
                }
            })
    }

    companion object {

        /**
         * Request codes for MomentUserSearchActivity; distinct values let onActivityResult reload
         * the right panel.
         */
        const val SHOW_TO_SEARCH_USER_REQ_CODE = 11100
        const val HIDE_TO_SEARCH_USER_REQ_CODE = 11101

        /**
         * The caller's requestCode comes back with RESULT_OK when onRightClicked saves.
         */
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, MomentShowToActivity::class.java),
                requestCode
            )
        }
    }
}
