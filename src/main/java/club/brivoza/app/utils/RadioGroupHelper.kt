/*
 * Makes radio buttons nested inside layouts under a RadioGroup behave as members of that group. It
 * walks the view tree, gives each button an id, and uses reflection to attach the group's private
 * child checked listener to the button's widget listener. It also puts hierarchy listeners on the
 * nested layouts, so buttons added later are hooked and removed ones are unhooked. Any listener a
 * nested layout already had is kept by wrapping it. A listener set through
 * setOnHierarchyChangeListener is told about changes in those nested layouts.
 */
package club.brivoza.app.utils

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup

import java.lang.reflect.Field
import java.lang.reflect.Method

class RadioGroupHelper(mRG: RadioGroup) {
    private var setListenerMethod: Method? = null
    private var childCheckedListener: CompoundButton.OnCheckedChangeListener? = null
    /**
     * Passed when a button is unhooked; it is not assigned here, so unhooking sets the button's
     * widget listener to null.
     */
    private var checkedListener:CompoundButton.OnCheckedChangeListener? = null
    private var hierarchyField: Field? = null
    private var hierarchyListener: ViewGroup.OnHierarchyChangeListener? = null
    private val radioGroup: RadioGroup = mRG
    private val defaultListener = PassthroughHierarchyListener()

    init {
        // This replaces the group's own hierarchy listener so that direct children added or
        // removed later are walked as well.
        radioGroup.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                applyToViewTree(child, false)
            }

            override fun onChildViewRemoved(parent: View, child: View) {
                applyToViewTree(child, true)
            }
        })
        // Hooks the buttons that already exist when the helper is built.
        applyToViewTree(radioGroup, false)
    }

    fun setOnHierarchyChangeListener(listener: ViewGroup.OnHierarchyChangeListener?) {
        hierarchyListener = listener
    }

    // Walks nested layouts so radio buttons below them join the radio group
    private fun applyToViewTree(view: View, remove: Boolean) {
        if (view is RadioButton) {
            applyRadioButton(view, remove)
        } else if (view is ViewGroup && (view !is RadioGroup || view == radioGroup)) {
            applyToGroup(view, remove)
            for (index in 0 until view.childCount) {
                applyToViewTree(view.getChildAt(index), remove)
            }
        }
    }

    private fun applyToGroup(group: ViewGroup, remove: Boolean) {
        // The top group already got its listener in init and must not be wrapped.
        if (group == radioGroup) return
        val listener = readHierarchyListener(group)
        if (remove) {
            // Unhooking puts back the listener that was wrapped; a group that had the shared
            // default listener goes back to none.
            if (listener is ChainedHierarchyListener) {
                group.setOnHierarchyChangeListener(listener.wrapped)
            } else {
                group.setOnHierarchyChangeListener(null)
            }
        } else {
            if (listener == null) {
                group.setOnHierarchyChangeListener(defaultListener)
            } else {
                group.setOnHierarchyChangeListener(ChainedHierarchyListener(listener))
            }
        }
    }

    // Reads the hierarchy listener a ViewGroup keeps privately
    private fun readHierarchyListener(group: ViewGroup): ViewGroup.OnHierarchyChangeListener? {
        try {
            if (hierarchyField == null) {
                hierarchyField = ViewGroup::class.java.getDeclaredField("mOnHierarchyChangeListener")
                hierarchyField?.setAccessible(true)
            }
            // A group with no listener makes this non-null cast throw; the catch then returns
            // null, which applyToGroup reads as having no listener.
            return hierarchyField!!.get(group) as ViewGroup.OnHierarchyChangeListener
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun applyRadioButton(view: View, remove: Boolean) {
        if (view is RadioButton) {
            // RadioGroup tracks the checked button by id, so a button without one gets a generated
            // id before it joins.
            if (!remove && view.id == View.NO_ID) {
                view.id = View.generateViewId()
            }
            applyCheckedListener(view, remove)
        }
    }

    // Hooks the button into the radio group's internal checked listener, or unhooks it
    private fun applyCheckedListener(view: View, remove: Boolean) {
        try {
            // The reflective lookup runs once. After that the listener read from this radioGroup
            // and the method handle are reused.
            if (setListenerMethod == null || childCheckedListener == null) {
                val field = RadioGroup::class.java.getDeclaredField("mChildOnCheckedChangeListener")
                field.isAccessible = true
                // This is the listener the group gives its direct children, so that checking one
                // button unchecks the others.
                childCheckedListener = field.get(radioGroup) as CompoundButton.OnCheckedChangeListener
                setListenerMethod = CompoundButton::class.java.getDeclaredMethod(
                    "setOnCheckedChangeWidgetListener",
                    CompoundButton.OnCheckedChangeListener::class.java
                )
                setListenerMethod?.isAccessible = true
            }
            if (remove) {
                setListenerMethod!!.invoke(view, checkedListener)
            } else {
                setListenerMethod!!.invoke(view, childCheckedListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One shared instance serves every nested group that had no listener. It hooks or unhooks the
     * whole added or removed subtree, then forwards the event.
     */
    private open inner class PassthroughHierarchyListener : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View, child: View) {
            applyToViewTree(child, false)
            hierarchyListener?.onChildViewAdded(parent, child)
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            applyToViewTree(child, true)
            hierarchyListener?.onChildViewRemoved(parent, child)
        }
    }

    // Keeps a nested group's own listener and calls it first
    private inner class ChainedHierarchyListener(val wrapped: ViewGroup.OnHierarchyChangeListener?) :
        PassthroughHierarchyListener() {
        override fun onChildViewAdded(parent: View, child: View) {
            if (wrapped != null) wrapped!!.onChildViewAdded(parent, child)
            super.onChildViewAdded(parent, child)
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            if (wrapped != null) wrapped!!.onChildViewRemoved(parent, child)
            super.onChildViewRemoved(parent, child)
        }
    }
}
