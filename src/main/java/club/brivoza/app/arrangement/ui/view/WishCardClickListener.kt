package club.brivoza.app.arrangement.ui.view

import java.io.Serializable

/**
 * @description 心愿卡片点击
 */
interface WishCardClickListener : Serializable {

    /**
     * 点击底部
     */
    fun onClickBottom()

    /**
     * 点击左右两侧
     */
    fun onClickLeftOrRight(location: EnumWishClickLocation)

    /**
     * 长按
     */
    fun onLongClick(isPressed: Boolean)

}
