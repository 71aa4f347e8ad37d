/*
 * Drives the panel for choosing who a moment is shown to, wrapping an already inflated view that
 * must contain every id looked up in init. Construction fetches the child views and applies one of
 * the colour styles. Afterwards the caller fills it from an SPMomentShowTo through setShowTo,
 * reads the five checkboxes back through the getters or isAnySelected, and fills the group list
 * with member views. One click listener is shared by all clickable areas. setArrowExpanded opens
 * or closes the extra options, and arrowExpanded keeps the arrow rotation in step with the panel.
 */
package club.brivoza.app.moment.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.moment.model.entity.SPMomentShowTo

/**
 * 动态可见范围选择区域的辅助类
 */
class MomentShowToSelectUtil(
    private val viewLayout: View,
    private val selectTitle: String,
    private val selectHint: String,
    private val style: ShowToSelectStyle
) {

    /**
     * Property initializers run in declaration order before the init block; viewLayout is already
     * set here because it is a constructor property.
     */
    private val hideMoreLayout = viewLayout.findViewById<View>(R.id.ll_hide_more)
    private var hideText: TextView
    private var hintText: TextView
    private var selectIcon: ImageView
    private var groupUserList: LinearLayout

    private var searchCheckBox: CheckBox
    private var searchIdsText: TextView

    private var contactsCheckBox: CheckBox
    private var maleCheckBox: CheckBox
    private var femaleCheckBox: CheckBox
    private var noCertsCheckBox: CheckBox
    private var arrowIcon: View
    private var hideLayout: View
    private var searchUserLayout: LinearLayout
    private var contactsButton: View
    private var maleButton: View
    private var femaleButton: View
    private var noCertsButton: View

    /**
     * Tracks whether the arrow is currently rotated to 180 degrees, so the rotation animation runs
     * only when the state really changes.
     */
    private var arrowExpanded = false

    init {
        hideText = viewLayout.findViewById(R.id.tv_hide)
        hideText.text = selectTitle
        hintText = viewLayout.findViewById(R.id.tv_hide_to_hint)
        hintText.text = selectHint
        selectIcon = viewLayout.findViewById(R.id.iv_hide_to_select_icon)

        groupUserList = viewLayout.findViewById(R.id.ll_group_user_list)

        searchCheckBox = viewLayout.findViewById(R.id.cb_for_search)
        searchIdsText = viewLayout.findViewById(R.id.tv_search_ids)

        contactsCheckBox = viewLayout.findViewById(R.id.cb_for_contacts)
        maleCheckBox = viewLayout.findViewById(R.id.cb_for_male)
        femaleCheckBox = viewLayout.findViewById(R.id.cb_for_female)
        noCertsCheckBox = viewLayout.findViewById(R.id.cb_for_noCerts)

        arrowIcon = viewLayout.findViewById(R.id.iv_hide_to_arrow)
        hideLayout = viewLayout.findViewById(R.id.ll_hide)

        searchUserLayout = viewLayout.findViewById(R.id.ll_search_user)

        contactsButton = viewLayout.findViewById(R.id.btn_for_contacts)
        maleButton = viewLayout.findViewById(R.id.btn_for_male)
        femaleButton = viewLayout.findViewById(R.id.btn_for_female)
        noCertsButton = viewLayout.findViewById(R.id.btn_for_noCerts)

        // RED_STYLE keeps the no-certs option visible. DEFAULT_STYLE and THEME_STYLE both take the
        // else branch, which hides that button.
        when (style) {
            ShowToSelectStyle.RED_STYLE -> {
                hideText.setTextColor(Color.parseColor("#FFFC6656"))
                selectIcon.setImageResource(R.drawable.ic_check_warning)
                searchCheckBox.setButtonDrawable(R.drawable.selector_cb_red_select)
                contactsCheckBox.setButtonDrawable(R.drawable.selector_cb_red_select)
                maleCheckBox.setButtonDrawable(R.drawable.selector_cb_red_select)
                femaleCheckBox.setButtonDrawable(R.drawable.selector_cb_red_select)
                noCertsCheckBox.setButtonDrawable(R.drawable.selector_cb_red_select)
            }
            else -> {
                noCertsButton.visibility = View.GONE
                hideText.setTextColor(Color.parseColor("#FF5856D6"))
                selectIcon.setImageResource(R.drawable.ic_check)
                searchCheckBox.setButtonDrawable(R.drawable.selector_cb_theme_select)
                contactsCheckBox.setButtonDrawable(R.drawable.selector_cb_theme_select)
                maleCheckBox.setButtonDrawable(R.drawable.selector_cb_theme_select)
                femaleCheckBox.setButtonDrawable(R.drawable.selector_cb_theme_select)
                noCertsCheckBox.setButtonDrawable(R.drawable.selector_cb_theme_select)
            }

        }

    }


    /**
     * The getters hand out the live checkboxes, so callers can read or change their state
     * directly.
     */
    fun getSearchCheckBox(): CheckBox {
        return this.searchCheckBox
    }

    fun getContactsCheckBox(): CheckBox {
        return this.contactsCheckBox
    }

    fun getMaleCheckBox(): CheckBox {
        return this.maleCheckBox
    }

    fun getFemaleCheckBox(): CheckBox {
        return this.femaleCheckBox
    }

    fun getNoCertsCheckBox(): CheckBox {
        return this.noCertsCheckBox
    }

    fun getStyle(): ShowToSelectStyle {
        return this.style
    }


    /**
     * The same listener serves six views, so it has to tell them apart by the clicked view.
     */
    fun setOnClickListener(onClickListener: View.OnClickListener) {
        hideLayout.setOnClickListener(onClickListener)
        searchUserLayout.setOnClickListener(onClickListener)
        contactsButton.setOnClickListener(onClickListener)
        maleButton.setOnClickListener(onClickListener)
        femaleButton.setOnClickListener(onClickListener)
        noCertsButton.setOnClickListener(onClickListener)
    }

    /**
     * Calling this twice with the same value applies the visibility and colour again but skips the
     * animation, because arrowExpanded already matches.
     */
    fun setArrowExpanded(expanded: Boolean) {
        if (expanded) {
            hideMoreLayout.visibility = View.VISIBLE
            selectIcon.visibility = View.VISIBLE
            when (style) {
                ShowToSelectStyle.RED_STYLE -> {
                    hideText.setTextColor(Color.parseColor("#FFFC6656"))
                }
                else -> {
                    hideText.setTextColor(Color.parseColor("#FF5856D6"))
                }
            }

            if (!arrowExpanded) {
                // Rotates from 0 to 180 degrees over 300 ms; the collapsing branch runs the
                // reverse.
                val rotateAnim = ObjectAnimator.ofFloat(arrowIcon, "rotation", 0F, 180F)
                rotateAnim.setDuration(300)
                val animatorSet = AnimatorSet()
                animatorSet.play(rotateAnim)
                animatorSet.start()
                arrowExpanded = true
            }
        } else {
            hideMoreLayout.visibility = View.GONE
            selectIcon.visibility = View.INVISIBLE
            // The collapsed state uses one neutral title colour whatever the style, and the check
            // icon stays in the layout but is hidden.
            hideText.setTextColor(Color.parseColor("#FF474766"))
            if (arrowExpanded) {
                val rotateAnim = ObjectAnimator.ofFloat(arrowIcon, "rotation", 180F, 0F)
                rotateAnim.setDuration(300)
                val animatorSet = AnimatorSet()
                animatorSet.play(rotateAnim)
                animatorSet.start()
                arrowExpanded = false
            }
        }
    }

    /**
     * Copies the five flags onto the checkboxes; note that forInvisible drives the search
     * checkbox.
     */
    fun setShowTo(mMomentShow: SPMomentShowTo) {
        contactsCheckBox.isChecked = mMomentShow.forContacts
        maleCheckBox.isChecked = mMomentShow.forMale
        femaleCheckBox.isChecked = mMomentShow.forFemale
        searchCheckBox.isChecked = mMomentShow.forInvisible
        noCertsCheckBox.isChecked = mMomentShow.forNoCerts
    }

    /**
     * True when at least one of the five options is checked.
     */
    fun isAnySelected(): Boolean {
        return (contactsCheckBox.isChecked || femaleCheckBox.isChecked || searchCheckBox.isChecked
                || maleCheckBox.isChecked || noCertsCheckBox.isChecked)
    }

    fun isSearchChecked(): Boolean {
        return searchCheckBox.isChecked
    }

    /**
     * An empty string shows a placeholder saying that none have been added yet. Otherwise the last
     * character is dropped, so "a,b," shows as "a,b".
     */
    fun setSearchIds(searchIds: String) {
        if (TextUtils.isEmpty(searchIds)) {
            searchIdsText.visibility = View.VISIBLE
            searchIdsText.text = "你还没添加过"
        } else {
            searchIdsText.visibility = View.VISIBLE
            // A one-character input leaves an empty label.
            val substring = searchIds.substring(0, searchIds.length - 1)
            searchIdsText.text = substring
        }
    }

    /**
     * Call this before adding member views again, since addMemberView only appends.
     */
    fun clearMemberViews() {
        groupUserList.removeAllViews();
    }

    fun addMemberView(showToItemView: View) {
        groupUserList.addView(showToItemView)
    }

    /**
     * Programmatic counterpart to isSearchChecked for the search option.
     */
    fun setSearchChecked(checked: Boolean) {
        searchCheckBox.isChecked = checked
    }

    /**
     * Only RED_STYLE is treated separately in this class; the other two values behave the same.
     */
    enum class ShowToSelectStyle {
        DEFAULT_STYLE, RED_STYLE, THEME_STYLE
    }

}
