/*
 * Shows one user label as a checkable row and reports its check changes to a registered
 * CheckedChangeListener. Both constructors inflate the row layout and wire up the checkbox.
 * bindUserLabel then stores the label, shows its name, and pre-checks the box when the moment
 * controller's current show-to labelMap already holds the label id. setStyle swaps the checkbox
 * drawable, and the row button passes its taps to the checkbox, so tapping either one toggles it.
 */
package club.brivoza.app.moment.ui.view

import club.brivoza.app.moment.MomentComponent
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.moment.utils.MomentShowToSelectUtil
import club.brivoza.app.user.model.entity.SUserLabelVO

/**
 * 标签View
 */
class MomentShowToItemView : LinearLayout {
    /**
     * Assigned in initView during construction, so setStyle can use it at any time after the view
     * exists.
     */
    lateinit var checkBox: CheckBox
    private var userLabel: SUserLabelVO? = null;
    private var clickListener: CheckedChangeListener? = null
    private var style = MomentShowToSelectUtil.ShowToSelectStyle.THEME_STYLE

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }


    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_moment_show_to_item, this)
        checkBox = findViewById(R.id.cb_for_showto)
        // Changes made before bindUserLabel are dropped because userLabel is still null. After
        // binding, both user taps and the check set in bindUserLabel reach clickListener if one
        // has been set.
        checkBox.setOnCheckedChangeListener { checkBox, isChecked ->
            userLabel?.let {
                clickListener?.onCheckChanged(isChecked, it)
            }
        }
        // performClick toggles the checkbox, which in turn fires the listener above.
        findViewById<View>(R.id.btn_for_showto).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_for_showto).performClick()
        }
    }

    /**
     * 设置ViewModel
     */
    fun bindUserLabel(userLabelVO: SUserLabelVO) {
        this.userLabel = userLabelVO
        this.findViewById<TextView>(R.id.tv_for_showto).text = userLabelVO.labelName
        //check状态
        val momentController = MomentComponent.getMomentController()

        val showTo = momentController.getShowTo()
        // This only ever sets the box to checked; a label missing from labelMap leaves the current
        // state unchanged.
        if (showTo.labelMap != null && showTo.labelMap!!.containsKey(userLabelVO.labelId)) {
            findViewById<CheckBox>(R.id.cb_for_showto).isChecked = true
        }
    }

    fun setClickListener(clickListener: CheckedChangeListener) {
        this.clickListener = clickListener
    }

    fun setStyle(style: MomentShowToSelectUtil.ShowToSelectStyle) {
        this.style = style;
        when (style) {
            MomentShowToSelectUtil.ShowToSelectStyle.RED_STYLE -> {
                checkBox.setButtonDrawable(R.drawable.selector_cb_red_select)
            }
            else -> {
                checkBox.setButtonDrawable(R.drawable.selector_cb_theme_select)
            }
        }
    }

    interface CheckedChangeListener {
        fun onCheckChanged(checked: Boolean, userLabel: SUserLabelVO)
    }
}
