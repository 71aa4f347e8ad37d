/*
 * Shows a dialog that cannot be cancelled, where the user toggles badge filters, and edits the
 * caller's selectedBadges list in place as each icon is tapped. Each badge icon's selected state
 * mirrors whether its BadgeEnum is in the list. The "all" icon stands for no specific filter and
 * is kept in the list as BadgeEnum.all until a specific badge is picked. Confirm strips
 * BadgeEnum.all and passes that same list to callback. Close only dismisses, so any edits made
 * before closing stay in the list.
 */
package club.brivoza.app.usercenter.ui.badge

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.BadgeEnum

import com.ch.base.utils.ToastUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

class BadgeFilterDialog(
    private val context: Context,
    val selectedBadges: ArrayList<BadgeEnum>?,
    val callback: (ArrayList<BadgeEnum>?) -> Unit
) : View.OnClickListener {

    val dialog: Dialog
    private val rootView: View
    val certAllView: ImageView
    private val realCertView: ImageView
    private val faceCertView: ImageView
    private val faceValueCertView: ImageView
    private val wealthCertView: ImageView
    private val schoolCertView: ImageView
    private val celebrityCertView: ImageView
    private val confirmButton: TextView
    private val closeView: ImageView

    init {
        dialog = Dialog(context, R.style.CustomUIStyle_SimpleCustomDialog)
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_cert_filter_select, null)

        certAllView = rootView.findViewById(R.id.tv_cert_all)
        realCertView = rootView.findViewById(R.id.tv_real_cert)
        faceCertView = rootView.findViewById(R.id.tv_my_icon_cert)
        faceValueCertView = rootView.findViewById(R.id.tv_facevalue_cert)
        wealthCertView = rootView.findViewById(R.id.tv_wealth_cert)
        schoolCertView = rootView.findViewById(R.id.tv_school_cert)
        celebrityCertView = rootView.findViewById(R.id.tv_celebrity_cert)
        confirmButton = rootView.findViewById(R.id.tv_vertical_two_button_confirm)
        closeView = rootView.findViewById(R.id.iv_close)

        // The six badge icons share this class's onClick; the "all" icon, confirm and close get
        // their own listeners below.
        realCertView.setOnClickListener(this)
        faceCertView.setOnClickListener(this)
        faceValueCertView.setOnClickListener(this)
        wealthCertView.setOnClickListener(this)
        schoolCertView.setOnClickListener(this)
        celebrityCertView.setOnClickListener(this)

        // Restores icon states from the list passed in, so reopening with an earlier result shows
        // the same picks.
        if (selectedBadges != null) {
            for (badge in selectedBadges) {
                when (badge) {
                    BadgeEnum.realUser -> realCertView.isSelected = true
                    BadgeEnum.faceReal -> faceCertView.isSelected = true
                    BadgeEnum.faceValue -> faceValueCertView.isSelected = true
                    BadgeEnum.richProve -> wealthCertView.isSelected = true
                    BadgeEnum.famousSchool -> schoolCertView.isSelected = true
                    // Entries with no icon, such as BadgeEnum.all, are skipped here.
                    BadgeEnum.powerV -> celebrityCertView.isSelected = true
                    else -> {}
                }
            }
        }

        // 无任何筛选条件时，默认选中全部
        if (selectedBadges!!.isEmpty()) {
            certAllView.isSelected = true
            // Adding BadgeEnum.all keeps the list non-empty, so confirm passes without a specific
            // pick. A list holding only entries with no icon is not empty, so it leaves every icon
            // unselected, including "all".
            selectedBadges.add(BadgeEnum.all)
        }

        // Resets to the single-entry list [all] and clears the six icons. It pulses every time,
        // even when "all" is already selected.
        certAllView.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                certAllView.isSelected = true
                selectedBadges?.clear()
                unselectAll()
                playPulse(certAllView)
                selectedBadges?.add(BadgeEnum.all)
            }
        })

        confirmButton.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                // Example: an empty start becomes [all]. Tapping the real-user icon gives
                // [realUser], and tapping it again gives [], so confirm shows the toast and the
                // dialog stays open.
                if (selectedBadges!!.isEmpty()) {
                    ToastUtils.showShort("\u6700\u5c11\u9009\u62e9\u4e00\u4e2a\u6761\u4ef6\u54e6")
                } else {
                    // Dismisses first, then drops BadgeEnum.all, so when "all" is chosen the
                    // callback receives an empty list.
                    dialog.dismiss()
                    selectedBadges.remove(BadgeEnum.all)
                    callback.invoke(selectedBadges)
                }
            }
        })

        closeView.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                // Closes without calling callback. Toggles made earlier have already changed
                // selectedBadges.
                dialog.dismiss()
            }
        })

        dialog.setContentView(rootView)
        // Back presses and outside taps do nothing, so the dialog closes only through confirm or
        // close.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Clears only the six badge icons. certAllView and the list are left for the caller to update.
     */
    private fun unselectAll() {
        realCertView.isSelected = false
        faceCertView.isSelected = false
        faceValueCertView.isSelected = false
        wealthCertView.isSelected = false
        schoolCertView.isSelected = false
        celebrityCertView.isSelected = false
    }

    @Instrumented
    override fun onClick(v: View) {
        VdsAgent.onClick(this, v)
        // 点击后放大0.1并缩回
        if (!v.isSelected) {
            // Pulses only when this tap is about to select the icon, not when it deselects it.
            playPulse(v)
        }
        // Any specific badge tap leaves "all" mode, both on screen and in the list.
        certAllView.isSelected = false
        selectedBadges?.remove(BadgeEnum.all)

        // Each branch flips one icon and then adds or removes its matching enum based on the new
        // state. Icon and list stay in step, so repeated taps never add duplicates.
        when (v) {
            realCertView -> {
                realCertView.isSelected = !realCertView.isSelected
                if (realCertView.isSelected) selectedBadges?.add(BadgeEnum.realUser)
                else selectedBadges?.remove(BadgeEnum.realUser)
            }
            faceCertView -> {
                faceCertView.isSelected = !faceCertView.isSelected
                if (faceCertView.isSelected) selectedBadges?.add(BadgeEnum.faceReal)
                else selectedBadges?.remove(BadgeEnum.faceReal)
            }
            faceValueCertView -> {
                faceValueCertView.isSelected = !faceValueCertView.isSelected
                if (faceValueCertView.isSelected) selectedBadges?.add(BadgeEnum.faceValue)
                else selectedBadges?.remove(BadgeEnum.faceValue)
            }
            wealthCertView -> {
                wealthCertView.isSelected = !wealthCertView.isSelected
                if (wealthCertView.isSelected) selectedBadges?.add(BadgeEnum.richProve)
                else selectedBadges?.remove(BadgeEnum.richProve)
            }
            schoolCertView -> {
                schoolCertView.isSelected = !schoolCertView.isSelected
                if (schoolCertView.isSelected) selectedBadges?.add(BadgeEnum.famousSchool)
                else selectedBadges?.remove(BadgeEnum.famousSchool)
            }
            celebrityCertView -> {
                celebrityCertView.isSelected = !celebrityCertView.isSelected
                if (celebrityCertView.isSelected) selectedBadges?.add(BadgeEnum.powerV)
                else selectedBadges?.remove(BadgeEnum.powerV)
            }
        }
    }

    /**
     * Grows the view to 1.1 times its size on both axes and back to 1.0 over 200 ms in total.
     */
    private fun playPulse(v: View) {
        val scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 1.1f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 1.1f, 1.0f)
        val set = AnimatorSet()
        set.duration = 200
        set.playTogether(scaleX, scaleY)
        set.start()
    }

    fun setOnShowListener(showListener: DialogInterface.OnShowListener) {
        // Dialog holds one show listener, so this replaces any set earlier.
        dialog.setOnShowListener(ShowListenerWrapper(showListener))
    }

    fun setOnKeyListener(keyListener: DialogInterface.OnKeyListener) {}

    fun setOnCancelListener(cancelListener: DialogInterface.OnCancelListener) {
        // Replaces any cancel listener set earlier on dialog.
        dialog.setOnCancelListener(CancelListenerWrapper(cancelListener))
    }

    /**
     * Forwards onCancel to the wrapped listener unchanged.
     */
    private class CancelListenerWrapper(private val listener: DialogInterface.OnCancelListener) : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface) {
            listener.onCancel(dialog)
        }
    }

    /**
     * Forwards onShow to the wrapped listener unchanged.
     */
    private class ShowListenerWrapper(private val listener: DialogInterface.OnShowListener) : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface) {
            listener.onShow(dialog)
        }
    }
}
