/*
 * Adapts eleven constructor values to IconAnimTabLayout.TabEntity so the tab layout can read them
 * through its getters. Each getter returns exactly one stored value unchanged. None of them
 * computes, combines or validates anything, so what the layout shows depends entirely on the order
 * of arguments at construction.
 */
package club.brivoza.app.club.ui

import club.brivoza.app.ui.widget.IconAnimTabLayout

/**
 * Holds no mutable state, so an item's values, including its selection, stay fixed once it is
 * built.
 */
class SearchTabItem(
    private val normalIconRes: Int,
    private val selectedIconRes: Int,
    private val normalColor: Int,
    private val selectedColor: Int,
    private val iconWidth: Int,
    private val iconHeight: Int,
    private val textSize: Int,
    private val badgeCount: Int,
    private val tabTitle: String,
    private val selected: Boolean,
    private val iconUrl: String?
) : IconAnimTabLayout.TabEntity {

    override fun getItemLayout(): Int {
        return normalIconRes
    }

    override fun getBgImgId(): Int {
        return selectedIconRes
    }

    /**
     * Reports the selected flag given at construction, not the tab's current selection.
     */
    override fun isBgVisible(): Boolean {
        return selected
    }

    override fun getTitle(): String {
        return tabTitle
    }

    override fun getIconId(): Int {
        return selectedColor
    }

    override fun getTitleId(): Int {
        return normalColor
    }

    override fun getIconSelectedRes(): Int {
        return textSize
    }

    override fun getIconNormalRes(): Int {
        return badgeCount
    }

    override fun getRedId(): Int {
        return iconWidth
    }

    override fun getRedNumId(): Int {
        return iconHeight
    }

    /**
     * May return null, because iconUrl is nullable.
     */
    override fun getLottieAssetName(): String? {
        return iconUrl
    }
}
