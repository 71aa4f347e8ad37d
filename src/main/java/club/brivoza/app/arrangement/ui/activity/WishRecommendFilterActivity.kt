/*
 * Lets the user edit the wish-recommendation filter held in an ArrangeSetting passed in through
 * the launching Intent, then saves it to the server on back. initData loads the setting into the
 * age and distance bars, the gender icons, the badge text and the location views. The bar
 * listeners, onClick, the badge dialog and the location picker write only into the nullable
 * pending fields. onBackPressed merges the non-null pending fields into arrangeSetting and sends
 * them through WishRepository.updateWishCondition. On success it returns the setting as the DATA
 * extra with RESULT_OK. The configured age limit arrives asynchronously, so age labels fall back
 * to 16 and 40 until it loads.
 */
package club.brivoza.app.arrangement.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.WishRepository
import club.brivoza.app.arrangement.model.entity.ArrangeAge
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.common.select.DomainSelector
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.ResultCallback
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.config.model.entity.SDomainVo
import club.brivoza.app.ui.view.RangeSeekBar
import club.brivoza.app.user.UserController
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.model.entity.BadgeEnum
import club.brivoza.app.usercenter.ui.badge.BadgeFilterDialog
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.UserStorage

import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.chui.dialog.DialogHelper
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.gyf.immersionbar.ImmersionBar
import com.kyleduo.switchbutton.SwitchButton

class WishRecommendFilterActivity : AppBaseActivity(), View.OnClickListener, DomainSelector.OnLocationSelectedListener {
    /**
     * Pending edits: each stays null until the user changes that filter in this session, and
     * onBackPressed copies only the non-null ones into arrangeSetting.
     */
    var targetAge : ArrangeAge? = null
    var targetGender: String? = null
    var targetLocL1: String? = null
    /**
     * Holds a city domain id in city mode. In distance mode it holds the maximum distance in
     * metres, with "-1" for no upper bound; targetLocL1 "-2" marks distance mode.
     */
    var targetLocL2: String? = null
    var targetCertBadges: ArrayList<BadgeEnum>? = null
    /**
     * Minimum distance in metres as a string; "0" means no lower bound.
     */
    var targetDisMin: String? = null
    /**
     * Ends of the distance bar in km; bar values are multiplied by 1000 when stored.
     */
    val TARGET_DIS_MIN : Float = 20F
    val TARGET_DIS_MAX : Float = 210F

    /**
     * Set from the Intent in initData and edited in place; this same object is returned to the
     * caller.
     */
    lateinit var arrangeSetting: ArrangeSetting

    override fun provideLayoutResId(): Int = R.layout.activity_wish_recommend_filter

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        // The distance bar runs in km, but the pending values are stored in metres. Example:
        // thumbs at 20 and 75 store targetDisMin "0" and targetLocL2 "75000"; thumbs at 50 and 210
        // store "50000" and "-1". Only changes flagged isFromUser are handled.
        findViewById<RangeSeekBar>(R.id.rsb_arrange_setting_range).setOnRangeChangedListener(object : RangeSeekBar.OnRangeChangedListener {
            private var isTouching = false

            override fun onRangeChanged(view: RangeSeekBar, min: Float, max: Float, isFromUser: Boolean) {
                if (isFromUser) {
                    if (min == max) {
                        // both thumbs met: put the bar back to the last chosen range
                        val originMin = targetDisMin!!
                        val originMax = targetLocL2!!
                        // parseDistance maps the sentinels back to the bar's ends: "0" divides to
                        // 0 and "-1" to -0.001. Both are below 20, so they snap to 20 and 210.
                        view.setValue(parseDistance(originMin, true), parseDistance(originMax, false))
                    } else {
                        // A thumb at either end stores its sentinel instead of a metre count, so
                        // 20 and 210 are never sent as 20000 or 210000.
                        targetDisMin = if (min == TARGET_DIS_MIN) "0" else (min * 1000).toInt().toString()
                        targetLocL2 = if (max == TARGET_DIS_MAX) "-1" else (max * 1000).toInt().toString()
                    }
                    findViewById<TextView>(R.id.tv_range).text = formatRangeText(min.toInt(), max.toInt())
                }
            }


            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
               isTouching = isLeft
            }

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
            }

        })

            // A drag that leaves the thumbs apart updates targetAge and its label. targetAge is a
            // fresh ArrangeAge, so arrangeSetting.targetAge stays untouched until onBackPressed
            // copies it over.
            findViewById<RangeSeekBar>(R.id.rsb_arrange_setting_age).setOnRangeChangedListener(
                    object : RangeSeekBar.OnRangeChangedListener {
                        private var isTouching = false

                        override fun onRangeChanged(
                                view: RangeSeekBar,
                                min: Float,
                                max: Float,
                                isFromUser: Boolean
                        ) {
                            if (isFromUser) {
                                // Thumbs met: snap back to the pending range, or else to the saved
                                // one; with neither, the bar is left as it is.
                                if (min == max) {
                                    val pendingAge = targetAge
                                    if (pendingAge != null) {
                                        findViewById<RangeSeekBar>(R.id.rsb_arrange_setting_age).setValue(
                                                pendingAge.min.toFloat(),
                                                pendingAge.max.toFloat()
                                        )
                                    } else {
                                        val savedAge = arrangeSetting.targetAge
                                        if (savedAge != null) {
                                            findViewById<RangeSeekBar>(R.id.rsb_arrange_setting_age).setValue(
                                                    savedAge.min.toFloat(),
                                                    savedAge.max.toFloat()
                                            )
                                        }
                                    }

                                } else {
                                    if (targetAge != null) {
                                        targetAge?.min = min.toInt()
                                        targetAge?.max = max.toInt()
                                    } else {
                                        targetAge = ArrangeAge()
                                        targetAge?.min = min.toInt()
                                        targetAge?.max = max.toInt()
                                    }
                                    findViewById<TextView>(R.id.tv_arrangement_age).text = formatAgeText(targetAge)
                                }
                            }
                        }

                        override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                            isTouching = isLeft
                        }

                        override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                        }

                    }
            )
        findViewById<RelativeLayout>(R.id.ll_wish_recommend_filter_user).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_wish_recommend_filter_all).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_wish_recommend_filter_male).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_wish_recommend_filter_female).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_wish_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_wish_search_city).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_wish_recommend_range).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_wish_recommend_city).setOnClickListener(this)
        findViewById<SwitchButton>(R.id.switch_handsup_sound).setOnCheckedChangeListener(HandsUpSoundListener)
        findViewById<SwitchButton>(R.id.switch_handsup_shake).setOnCheckedChangeListener(HandsUpShakeListener)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Requires the ARRANGE_SETTING extra that start() puts in; the non-null cast has no
        // fallback.
        val data = intent.getSerializableExtra(ARRANGE_SETTING)
        arrangeSetting = data as ArrangeSetting
        // The distance bar is set up at once; the age bar waits for the config callback below.
        initRangeBar()
        ConfigComponent.getConfigController().getConfig(object : club.brivoza.app.config.ResultCallback<SConfigVO> {
            override fun onSuccess(result: SConfigVO?) {
                if (result != null) {
                    // Stored so formatAgeText compares against the configured bounds instead of 16
                    // and 40.
                    arrangeAgeLimit = result.arrangeAgeLimit
                    // One step per year: a limit of 18 to 60 gives 42 steps.
                    findViewById<RangeSeekBar>(R.id.rsb_arrange_setting_age).setSteps(result.arrangeAgeLimit.max - result.arrangeAgeLimit.min)
                    findViewById<RangeSeekBar>(R.id.rsb_arrange_setting_age).setRange(result.arrangeAgeLimit.min.toFloat(),result.arrangeAgeLimit.max.toFloat())
                    arrangeSetting.targetAge?.let {
                        // clamp a saved age range that lies outside the configured limit
                        if(it.min.toFloat() < result.arrangeAgeLimit.min || it.max.toFloat() > result.arrangeAgeLimit.max){
                            // Either end out of range resets the whole range to the limit, not
                            // just that end. Saved 16-30 under a limit of 18-60 becomes 18-60,
                            // edited in place on arrangeSetting.targetAge.
                            it.min = result.arrangeAgeLimit.min
                            it.max = result.arrangeAgeLimit.max
                        }
                        findViewById<TextView>(R.id.tv_arrangement_age).text = formatAgeText(it)
                        findViewById<RangeSeekBar>(R.id.rsb_arrange_setting_age).setValue(it.min.toFloat(),it.max.toFloat())
                    }
                }
            }

            override fun onFailed() {
            }
        })

        // Any other value, including null, leaves all three icons unselected.
        when (arrangeSetting.targetGender) {
            "female" -> {
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_all).isSelected = false
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_male).isSelected = false
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_female).isSelected = true
            }
            "male" -> {
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_all).isSelected = false
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_male).isSelected = true
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_female).isSelected = false
            }
            "all" -> {
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_all).isSelected = true
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_male).isSelected = false
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_female).isSelected = false
            }
        }

        // The label starts from the saved badges; a dialog choice in onClick replaces it.
        findViewById<TextView>(R.id.tv_wish_recommend_filter_user).text = arrangeSetting.getTargetCertBadgesString()
        updateLocationViews()
        // setCheckedNoEvent restores the stored state without firing HandsUpSoundListener or
        // HandsUpShakeListener, so opening the screen writes nothing. Both switches default to on.
        findViewById<SwitchButton>(R.id.switch_handsup_sound).setCheckedNoEvent(UserStorage.getOrDefault("SP_HANDS_UP_SOUND", true))
        findViewById<SwitchButton>(R.id.switch_handsup_shake).setCheckedNoEvent(UserStorage.getOrDefault("SP_HANDS_UP_SHAKE", true))
        // This switch has no listener here. onBackPressed compares its state with targetWishFirst
        // to detect a change, then copies it into arrangeSetting.
        findViewById<SwitchButton>(R.id.switch_wish_shake).isChecked = arrangeSetting.targetWishFirst
    }

    private fun initRangeBar() {
        // 190 steps give one step per km between 20 and 210.
        findViewById<RangeSeekBar>(R.id.rsb_arrange_setting_range).setSteps(((TARGET_DIS_MAX-TARGET_DIS_MIN)).toInt())
        findViewById<RangeSeekBar>(R.id.rsb_arrange_setting_range).setRules(TARGET_DIS_MIN,TARGET_DIS_MAX,10F,19)
        var min = TARGET_DIS_MIN
        var max = TARGET_DIS_MAX
        // a missing or malformed saved distance keeps the default bound
        try {
            // "0" and "-1" are the no-limit sentinels, so the bar keeps its ends. Example: "30000"
            // with "-1" shows 30 to 210, labelled 30km+.
            if (!arrangeSetting.targetDisMin.equals("0")) {
                min = parseDistance(arrangeSetting.targetDisMin!!, true)
            }
        } catch (e: Exception) {
        }
        try {
            if (!arrangeSetting.targetLocL2.equals("-1")) {
                max = parseDistance(arrangeSetting.targetLocL2!!, false)
            }
        } catch (e: Exception) {
        }
        findViewById<RangeSeekBar>(R.id.rsb_arrange_setting_range).setValue(min,max)
        findViewById<TextView>(R.id.tv_range).text = formatRangeText(min.toInt(),max.toInt())

    }

    /**
     * Labels the window in km: 20-210 gives 不限, 50-210 gives 50km+, 20-100 gives 100km以内, 60-120
     * gives 60-120km. The Int-to-Float comparisons match because both bounds are whole numbers.
     */
    private fun formatRangeText(min: Int, max: Int): String {
        return when {
            max.toFloat() == TARGET_DIS_MAX && min.toFloat() == TARGET_DIS_MIN -> "不限"
            max.toFloat() == TARGET_DIS_MAX && min.toFloat() != TARGET_DIS_MIN -> "$min".plus("km+")
            max.toFloat() != TARGET_DIS_MAX && min.toFloat() == TARGET_DIS_MIN -> "$max".plus("km以内")
            else -> "$min".plus("-").plus("$max").plus("km")
        }
    }


    /**
     * Configured age limit; it stays null until the config callback in initData succeeds.
     */
    internal var arrangeAgeLimit : ArrangeAge? = null

    /**
     * Shared by the system back press and the back icon in onClick; it is the only save path.
     */
    override fun onBackPressed() {

        // nothing changed: leave without saving
        if ((targetAge == null && targetGender == null && targetLocL1 == null && targetCertBadges == null && (targetLocL2 == arrangeSetting.targetLocL2 || targetLocL2 == null) && findViewById<SwitchButton>(R.id.switch_wish_shake).isChecked == arrangeSetting.targetWishFirst && targetDisMin == null)){
            setResult(Activity.RESULT_CANCELED)
            super.onBackPressed()
        }else{

        // Only fields the user touched overwrite the saved ones. arrangeSetting is changed in
        // place, so these edits stay applied even if the request below fails.
        targetAge?.let {
            arrangeSetting.targetAge = it
        }
        targetGender?.let {
            arrangeSetting.targetGender = it
        }
        targetLocL1?.let {
            arrangeSetting.targetLocL1 = it
        }
        targetLocL2?.let {
            arrangeSetting.targetLocL2 = it
        }
        targetCertBadges?.let {
           arrangeSetting.targetCertBadges = it
        }
        targetDisMin?.let {
            arrangeSetting.targetDisMin = it
        }
        arrangeSetting.apply {
            // Inside apply the name resolves to arrangeSetting's field, the innermost receiver,
            // not the activity's pending one. An unset or empty minimum is sent as "0".
            if (targetDisMin.isNullOrEmpty()) {
                targetDisMin = "0"
            }
            findViewById<SwitchButton>(R.id.switch_wish_shake)?.let {
                this.targetWishFirst = it.isChecked
            }
        }
        showProgress()
            val arrangementController: WishRepository = ArrangementModule.repository
            // Every field passed with !! must be non-null in arrangeSetting by this point, or the
            // call throws before any request is made. An age, gender or place never saved nor
            // chosen is sent as null, which leaves it out of the request.
            arrangementController.updateWishCondition(
                arrangeSetting.targetAge,
                arrangeSetting.targetCertBadges!!,
                arrangeSetting.targetGender,
                arrangeSetting.targetLocL1,
                arrangeSetting.targetLocL2,
                arrangeSetting.targetDisMin!!,
                arrangeSetting.targetWishFirst,
                object : ApiCallback<CommonResult>() {

                    override fun onSuccess(result: CommonResult?) {
                        super.onSuccess(result)
                        // Statistics use the pending fields rather than arrangeSetting, so a
                        // filter not touched this session is reported as 不限 even when a saved
                        // value exists. position is "2" in city mode; otherwise it is the pending
                        // targetLocL2, which prints as "null" when unset.
                        StatisEvents.create().put(
                            "position",
                            if (findViewById<LinearLayout>(R.id.ll_wish_recommend_city).visibility == View.VISIBLE) "2" else targetLocL2.toString()
                        )
                            .put("age_min", targetAge?.min?.toString() ?: "不限")
                            .put("age_max", targetAge?.max?.toString() ?: "不限")
                            .put("sex", if (targetGender == null) "不限" else if ("female" == targetGender) "女" else "男")
                            .put("class", if (targetCertBadges == null) "不限" else arrangeSetting.getTargetCertBadgesString(targetCertBadges!!))
                            .put(
                                "user_sex",
                                if (UserModule.sharedController().user == null) "不限" else if (UserModule.sharedController().user.isFemale()) "女" else "男"
                            )
                            .report(this@WishRecommendFilterActivity, StatisEvents.wishFilterSave)
                        // Two local broadcasts let listening screens reload wishes, and the
                        // updated setting goes back to the caller under DATA.
                        LocalBroadcasts.sendAction("Broadcast_WISH_REFRESH")
                        LocalBroadcasts.sendAction("refresh_wish_list")
                        val data = Intent()
                        data.putExtra("DATA", arrangeSetting)
                        setResult(Activity.RESULT_OK, data)
                        hideProgress()
                        finish()
                    }

                    override fun onFailed(status: APIStatus?) {
                        super.onFailed(status)
                        hideProgress()
                        status?.let { showToast(it.message) }
                        // Only the RIGHT button abandons with RESULT_CANCELED. Any other choice
                        // keeps the screen open, and a later back press sends the already merged
                        // arrangeSetting again.
                        DialogHelper.showConfirmDialog(
                            activity, "保存失败，是否放弃保存？", "确定"
                        ) { button ->
                            if (button == EnumConfirmDialogButton.RIGHT) {
                                setResult(Activity.RESULT_CANCELED)
                                finish()
                            }
                        }
                    }
                })
        }
    }

    override fun onClick(v: View) {
        // Each branch compares the clicked view with a looked-up view, so only views registered in
        // initListener match.
        when (v) {
            findViewById<ImageView>(R.id.iv_wish_recommend_filter_all) -> {
                targetGender = "all"
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_all).isSelected = true
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_male).isSelected = false
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_female).isSelected = false
            }
            findViewById<ImageView>(R.id.iv_wish_recommend_filter_male) -> {
                targetGender = "male"
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_all).isSelected = false
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_male).isSelected = true
                findViewById<ImageView>(R.id.iv_wish_recommend_filter_female).isSelected = false
                   }
            findViewById<ImageView>(R.id.iv_wish_recommend_filter_female) -> {
                targetGender = "female"
                   findViewById<ImageView>(R.id.iv_wish_recommend_filter_all).isSelected = false
                   findViewById<ImageView>(R.id.iv_wish_recommend_filter_male).isSelected = false
                   findViewById<ImageView>(R.id.iv_wish_recommend_filter_female).isSelected = true
               }
            findViewById<RelativeLayout>(R.id.ll_wish_recommend_filter_user) -> {

                // The dialog edits a copy seeded from the pending badges, or from the saved ones
                // when none are pending. Its changes reach targetCertBadges only through the
                // callback.
                val certList: ArrayList<BadgeEnum> = ArrayList()
                certList.addAll(targetCertBadges ?: arrangeSetting.targetCertBadges!!)

                BadgeFilterDialog(activity, certList, { badges ->
                    targetCertBadges = badges
                    findViewById<TextView>(R.id.tv_wish_recommend_filter_user).text = arrangeSetting.getTargetCertBadgesString(targetCertBadges!!)
                }).dialog.show()
            }
            findViewById<ImageView>(R.id.iv_wish_back) -> onBackPressed()
            // Both rows open the same 距离/城市 choice.
            findViewById<LinearLayout>(R.id.ll_wish_recommend_range),findViewById<LinearLayout>(R.id.ll_wish_search_city)  -> {
                showLocationOptions()
            }
            findViewById<TextView>(R.id.tv_wish_recommend_city) -> {
                // Seeds the picker with the pending location once one is chosen, otherwise with
                // the saved one.
                if (targetLocL1 == null) {
                    (DomainSelector.instance).showPicker(
                        this, this,
                        arrangeSetting.targetLocL1, arrangeSetting.targetLocL2
                    )
                } else {
                    (DomainSelector.instance).showPicker(
                        this,
                        this,
                        targetLocL1!!,
                        targetLocL2
                    )
                }
                   }

           }
    }

    /**
     * Bounds fall back to 16 and 40 until the config sets arrangeAgeLimit. With a limit of 18-60:
     * 18-60 gives 不限, 18-30 gives 30以内, 25-60 gives 25+, and 25-30 gives 25 - 30. A null age gives
     * 不限.
     */
    private fun formatAgeText(age : ArrangeAge?): String = age?.run {
        when {
            min == (arrangeAgeLimit?.min ?: 16) && max == (arrangeAgeLimit?.max ?: 40) -> "不限"
            min == (arrangeAgeLimit?.min ?: 16) -> "$max".plus("以内")
            max == (arrangeAgeLimit?.max ?: 40) -> "$min".plus("+")
            else -> "$min".plus(" - ").plus("$max")
        }
    } ?: "不限"

    private fun showLocationOptions() {
        // Preselects 城市 (index 1) when the city row is showing, else 距离 (index 0). Choosing 取消
        // matches no branch and does nothing.
        DialogUtils.showSelectableList(
            activity,"",
            arrayListOf("距离","城市","取消"),
            if (findViewById<LinearLayout>(R.id.ll_wish_recommend_city).visibility == View.VISIBLE) { 1 }
            else { 0 }) { s ->
                when (s) {
                    "距离" -> {
                        // 距离 switches to distance mode with no bounds: L1 "-2" marks the mode,
                        // while L2 "-1" and min "0" mean no upper and no lower limit. The bar
                        // thumbs are not moved here.
                        findViewById<ConstraintLayout>(R.id.cl_wish_recommend_range).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_wish_recommend_city).visibility = View.GONE
                        targetLocL2 = "-1"
                        targetDisMin = "0"
                        targetLocL1 = "-2"

                    }
                    "城市" -> {
                        if (targetLocL1 == null) {
                            (DomainSelector.instance).showPicker(
                                this, this,
                                arrangeSetting.targetLocL1, arrangeSetting.targetLocL2
                            )
                        } else {
                            (DomainSelector.instance).showPicker(
                                this,
                                this,
                                targetLocL1!!,
                                targetLocL2
                            )
                        }
                    }
                }
            }
    }

    /**
     * DomainSelector callback. A null domain resets the pending location to the unbounded distance
     * sentinels without changing which view is shown. A chosen domain stores subId as L1 and the
     * domain id as L2, clears the minimum distance and switches to the city view.
     */
    override fun LocationListener(
        lastDomain: SDomainVo?,
        title: String?,
        subId: Int?,
        path: ArrayList<SDomainVo>?
    ) {
           if (lastDomain == null){
               targetLocL1 = "-2"
               targetLocL2 = "-1"
               targetDisMin = "0"
           }else{
               // When the chosen entry is 不限城市, the label shows the picker's title instead.
               findViewById<TextView>(R.id.tv_wish_recommend_city).text =  if(lastDomain.name == "不限城市")title else lastDomain.name
               // A null subId is stored as the string "null".
               targetLocL1 = subId.toString()
               targetLocL2 = lastDomain.id.toString()
               targetDisMin = "0"
               findViewById<LinearLayout>(R.id.ll_wish_recommend_city).visibility = View.VISIBLE
               findViewById<ConstraintLayout>(R.id.cl_wish_recommend_range).visibility = View.GONE
           }

    }


    /**
     * Picks the visible location view from the saved setting. With no L1, or the unbounded pair
     * "-2"/"-1", it returns early and the layout's default visibility stands. "-2" with a real
     * bound shows the distance bar. Anything else is a city, whose name is looked up
     * asynchronously from the config's domain list.
     */
    private fun updateLocationViews() {
        if (arrangeSetting.targetLocL1 == null ||( arrangeSetting.targetLocL1.equals("-2") && arrangeSetting.targetLocL2.equals("-1")))return
        if (arrangeSetting.targetLocL1.equals("-2")) {
            findViewById<LinearLayout>(R.id.ll_wish_recommend_city).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_wish_recommend_range).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_wish_recommend_city).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_wish_recommend_range).visibility = View.GONE
            ConfigComponent.getConfigController().getConfig(object : club.brivoza.app.config.ResultCallback<SConfigVO> {
                override fun onSuccess(result: SConfigVO?) {
                   if(result != null){
                       findViewById<TextView>(R.id.tv_wish_recommend_city).text = (DomainSelector.instance).getDomainName(  result.domain,arrangeSetting.targetLocL1!!, arrangeSetting.targetLocL2!!)
                   }

                }

                override fun onFailed() {
                }

            })

        }
    }

    /**
     * Converts a metre string to bar km and snaps out-of-range values to that side's end. "5000"
     * gives 5, below 20, so a minimum becomes 20 and a maximum becomes 210; "75000" stays 75. A
     * non-numeric string throws from toFloat before the try, so callers catch it.
     */
    private fun parseDistance(distanceStr: String, isMinDis: Boolean): Float {
        var distance = (distanceStr.toFloat() / 1000)
        try {
            if (distance < TARGET_DIS_MIN || distance > TARGET_DIS_MAX) distance = if(isMinDis) TARGET_DIS_MIN else TARGET_DIS_MAX
        } catch (e: Exception) {
            distance = if(isMinDis) TARGET_DIS_MIN else TARGET_DIS_MAX
        }
        return distance
    }

    companion object {
        const val ARRANGE_SETTING = "ARRANGE_SETTING"

        /**
         * Does nothing for a null setting. Otherwise it launches for a result, which comes back
         * with requestCode and carries the saved setting under DATA on RESULT_OK.
         */
        fun start(activity: Activity, requestCode: Int, arrangeSetting: ArrangeSetting?) {
            if(arrangeSetting == null){
                return
            }
            val intent = Intent(activity, WishRecommendFilterActivity::class.java)
            intent.putExtra(ARRANGE_SETTING, arrangeSetting)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun initImmersionBar() {
        // Dark status-bar text over the base activity's status-bar view.
        ImmersionBar.with(this).statusBarView(mRootView.findViewById(com.ch.base.R.id.immersion_status_bar_view)).statusBarDarkFont(true, getStatusBarAlpha()).init()
    }

}
