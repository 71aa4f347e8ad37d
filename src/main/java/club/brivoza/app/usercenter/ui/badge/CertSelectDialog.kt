/*
 * Builds a modal, non-cancelable dialog in which the user toggles certification icons or picks a
 * single "all" option, then hands the choice to a callback. The constructor inflates the layout,
 * binds the views and wires their listeners, then restores the starting state from the allSelected
 * flag and the incoming key list. Each click flips a view's isSelected state and mirrors it as a
 * string key in selectedList. The allSelected flag keeps "all" mode and individual picks mutually
 * exclusive. Nothing here shows the dialog, so callers use the public dialog field.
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
import android.widget.LinearLayout
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.common.EventConstants
import com.ch.base.utils.ToastUtils
import com.growingio.android.sdk.collection.GrowingIO

class CertSelectDialog : View.OnClickListener {
    val dialog: Dialog
    private val rootView: View

    val likeCertIcon: ImageView
    private val realCertIcon: ImageView
    private val faceRealCertIcon: ImageView
    private val faceValueCertIcon: ImageView
    private val wealthCertIcon: ImageView
    private val schoolCertIcon: ImageView
    private val celebrityCertIcon: ImageView
    private val confirmButton: TextView

    private val context: Context

    private val closeButton: ImageView

    private val allCertLayout: LinearLayout
    val allCertIcon: ImageView

    /**
     * True while "all" mode is active. In that mode selectedList is kept empty and every
     * individual icon is cleared.
     */
    var allSelected = false
    /**
     * Holds the string keys of the checked individual icons. The like icon never adds a key, so it
     * counts as always on in individual mode.
     */
    var selectedList = ArrayList<String>()
    /**
     * Holds the keys passed in by the caller. They are read only once, in the constructor, to seed
     * the icons and selectedList.
     */
    private val selectedCerts: ArrayList<String>?
    val callback: (Boolean, ArrayList<String>) -> Unit

    /**
     * The callback fires only from the confirm button. It receives the final allSelected flag and
     * the selectedList instance itself, not a copy.
     */
    constructor(context: Context, allSelected: Boolean, selectedCert: ArrayList<String>?, callback: (Boolean, ArrayList<String>) -> Unit) {
        dialog = Dialog(context, R.style.CustomUIStyle_SimpleCustomDialog)

        this.context = context
        this.callback = callback
        this.selectedCerts = selectedCert

        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_cert_select, null)

        likeCertIcon = rootView.findViewById(R.id.tv_my_like_cert)
        realCertIcon = rootView.findViewById(R.id.tv_real_cert)
        faceRealCertIcon = rootView.findViewById(R.id.tv_my_icon_cert)
        faceValueCertIcon = rootView.findViewById(R.id.tv_facevalue_cert)
        wealthCertIcon = rootView.findViewById(R.id.tv_wealth_cert)
        schoolCertIcon = rootView.findViewById(R.id.tv_school_cert)
        celebrityCertIcon = rootView.findViewById(R.id.tv_celebrity_cert)

        confirmButton = rootView.findViewById(R.id.tv_vertical_two_button_confirm)
        closeButton = rootView.findViewById(R.id.iv_close)

        allCertLayout = rootView.findViewById(R.id.ll_all_cert)
        allCertIcon = rootView.findViewById(R.id.iv_all_cert)

        this.allSelected = allSelected

        // The like icon cannot be switched off. When "all" mode is on, tapping it switches to
        // individual mode with only the like icon lit and an empty list; otherwise it only shows a
        // toast.
        likeCertIcon.setOnClickListener {
            bounce(likeCertIcon)
            if (allCertIcon.isSelected) {
                likeCertIcon.isSelected = true
                allCertIcon.isSelected = false
                this.allSelected = false
                selectedList.clear()
            } else {
                ToastUtils.showShort("这项不能被取消哦")
            }
        }
        realCertIcon.setOnClickListener(this)
        faceRealCertIcon.setOnClickListener(this)
        faceValueCertIcon.setOnClickListener(this)
        wealthCertIcon.setOnClickListener(this)
        schoolCertIcon.setOnClickListener(this)
        celebrityCertIcon.setOnClickListener(this)

        confirmButton.setOnClickListener {
            // Records each certification key as a people variable, 是 when the key is in
            // selectedList and 否 when it is not, before the dialog closes.
            GrowingIO.getInstance().setPeopleVariable(EventConstants.chatPermissionHead, if (selectedList.contains("faceReal")) "是" else "否")
            GrowingIO.getInstance().setPeopleVariable(EventConstants.chatPermissionFace, if (selectedList.contains("faceValue")) "是" else "否")
            GrowingIO.getInstance().setPeopleVariable(EventConstants.chatPermissionWealth, if (selectedList.contains("richProve")) "是" else "否")
            GrowingIO.getInstance().setPeopleVariable(EventConstants.chatPermissionSchool, if (selectedList.contains("famousSchool")) "是" else "否")
            GrowingIO.getInstance().setPeopleVariable(EventConstants.chatPermissionKol, if (selectedList.contains("powerV")) "是" else "否")
            GrowingIO.getInstance().setPeopleVariable(EventConstants.chatPermissionReal, if (selectedList.contains("realUser")) "是" else "否")
            GrowingIO.getInstance().setPeopleVariable(EventConstants.chatPermissionAll, if (this.allSelected) "是" else "否")

            // The dialog is dismissed before the callback runs, so the callback sees it already
            // closed.
            dialog.dismiss()
            this.callback(this.allSelected, selectedList)
        }


        // Choosing "all" empties selectedList and clears every individual icon, including the like
        // icon, so the two modes never mix.
        allCertLayout.setOnClickListener {
            selectedList.clear()
            bounce(allCertIcon)
            allCertIcon.isSelected = true
            this.allSelected = true
            resetCertIcons()
        }

        // Closing dismisses the dialog without invoking the callback, so any changes made here are
        // dropped.
        closeButton.setOnClickListener {
            dialog.dismiss()
        }

        // This restores the starting state. In "all" mode every icon is cleared. Otherwise the
        // like icon is lit and each recognised key lights its icon and is copied into
        // selectedList. Unknown keys match no branch and are ignored, and a null list leaves only
        // the like icon lit.
        if (allSelected) {
            allCertIcon.isSelected = true
            resetCertIcons()
        } else {
            allCertIcon.isSelected = false
            likeCertIcon.isSelected = true
            if (selectedCerts != null) {
                for (item in selectedCerts) {
                    when (item) {
                        "faceValue" -> {
                            faceValueCertIcon.isSelected = true
                            selectedList.add("faceValue")
                        }
                        "famousSchool" -> {
                            schoolCertIcon.isSelected = true
                            selectedList.add("famousSchool")
                        }
                        "powerV" -> {
                            celebrityCertIcon.isSelected = true
                            selectedList.add("powerV")
                        }
                        "realUser" -> {
                            realCertIcon.isSelected = true
                            selectedList.add("realUser")
                        }
                        "richProve" -> {
                            wealthCertIcon.isSelected = true
                            selectedList.add("richProve")
                        }
                        "faceReal" -> {
                            faceRealCertIcon.isSelected = true
                            selectedList.add("faceReal")
                        }
                    }
                }
            }
        }

        dialog.setContentView(rootView)
        // With cancel and outside-touch disabled, the back key and taps outside do not close the
        // dialog. Only the close and confirm buttons dismiss it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Clears the selected state of all seven individual icons. It leaves selectedList untouched,
     * so callers clear the list themselves when needed.
     */
    fun resetCertIcons() {
        likeCertIcon.isSelected = false
        realCertIcon.isSelected = false
        faceRealCertIcon.isSelected = false
        faceValueCertIcon.isSelected = false
        wealthCertIcon.isSelected = false
        schoolCertIcon.isSelected = false
        celebrityCertIcon.isSelected = false
    }

    /**
     * Shared handler for the six toggleable icons. Any such tap first leaves "all" mode and
     * relights the like icon. Then the tapped icon flips, and its key is added on select or
     * removed on deselect. The bounce plays only when an icon becomes selected.
     */
    override fun onClick(view: View) {
        this.allSelected = false
        allCertIcon.isSelected = false
        likeCertIcon.isSelected = true

        if (view == realCertIcon) {
            realCertIcon.isSelected = !realCertIcon.isSelected
            if (realCertIcon.isSelected) {
                selectedList.add("realUser")
                bounce(realCertIcon)
            } else {
                selectedList.remove("realUser")
            }
        } else if (view == faceRealCertIcon) {
            faceRealCertIcon.isSelected = !faceRealCertIcon.isSelected
            if (faceRealCertIcon.isSelected) {
                selectedList.add("faceReal")
                bounce(faceRealCertIcon)
            } else {
                selectedList.remove("faceReal")
            }
        } else if (view == faceValueCertIcon) {
            faceValueCertIcon.isSelected = !faceValueCertIcon.isSelected
            if (faceValueCertIcon.isSelected) {
                selectedList.add("faceValue")
                bounce(faceValueCertIcon)
            } else {
                selectedList.remove("faceValue")
            }
        } else if (view == wealthCertIcon) {
            wealthCertIcon.isSelected = !wealthCertIcon.isSelected
            if (wealthCertIcon.isSelected) {
                selectedList.add("richProve")
                bounce(wealthCertIcon)
            } else {
                selectedList.remove("richProve")
            }
        } else if (view == schoolCertIcon) {
            schoolCertIcon.isSelected = !schoolCertIcon.isSelected
            if (schoolCertIcon.isSelected) {
                selectedList.add("famousSchool")
                bounce(schoolCertIcon)
            } else {
                selectedList.remove("famousSchool")
            }
        } else if (view == celebrityCertIcon) {
            celebrityCertIcon.isSelected = !celebrityCertIcon.isSelected
            if (celebrityCertIcon.isSelected) {
                bounce(celebrityCertIcon)
                selectedList.add("powerV")
            } else {
                selectedList.remove("powerV")
            }
        }
    }

    /**
     * Pulses the view to 1.1 times its size and back on both axes. Both animators run together
     * over a single 200 ms span, so the peak of 10 percent larger comes midway.
     */
    private fun bounce(view: View) {
        val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f, 1.0f)
        val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f, 1.0f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 200
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator)
        animatorSet.start()
    }

    /**
     * Forwards the dialog's show event to the caller's listener unchanged.
     */
    private class ShowListenerWrapper(private val listener: DialogInterface.OnShowListener) : DialogInterface.OnShowListener {
        override fun onShow(di: DialogInterface) {
            listener.onShow(di)
        }
    }

    /**
     * Forwards the dialog's cancel event to the caller's listener unchanged.
     */
    private class CancelListenerWrapper(private val listener: DialogInterface.OnCancelListener) : DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface) {
            listener.onCancel(di)
        }
    }

    fun setOnShowListener(showListener: DialogInterface.OnShowListener) {
        dialog.setOnShowListener(ShowListenerWrapper(showListener))
    }

    fun setOnKeyListener(keyListener: DialogInterface.OnKeyListener) {
        // Key events are not forwarded to the dialog.
    }

    /**
     * Because the dialog is non-cancelable, the back key and outside touches never reach this
     * listener. It fires only if cancel is invoked on the dialog directly.
     */
    fun setOnCancelListener(cancelListener: DialogInterface.OnCancelListener) {
        dialog.setOnCancelListener(CancelListenerWrapper(cancelListener))
    }

    companion object
}
