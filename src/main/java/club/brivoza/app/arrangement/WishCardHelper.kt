/*
 * Turns a WishCardParm into the ordered pages and info rows of a wish card, and holds helpers for
 * the card's view toggling, item count and navigation. buildPageItems adds at most a lead page
 * (doodle, icon, permission or no-photo) and then the photo pages. permissionShown is reset on
 * each build and set by addPermissionItem, and it decides whether photos follow. buildInfoItems
 * lays the info rows across count picture slots, keeping fixed slots for moment icons and one slot
 * for tags.
 */
package club.brivoza.app.arrangement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import club.brivoza.app.R
import club.brivoza.app.arrangement.ui.activity.WishMyControlActivity
import club.brivoza.app.arrangement.ui.fragment.my.WishCardParm
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.utils.isNotEmpty
import club.brivoza.app.utils.isNotEmptyList
import club.brivoza.app.utils.putExtraValue

/**
 * @Description 心愿卡片命令式代码
 */
internal object WishCardHelper {

    //没有权限之后，其他图片就不展示了
    private var permissionShown = false

    /**
     * 构建card页的 items
     */
    fun buildPageItems(isMine: Boolean,item: WishCardParm): List<WishCardPageItem> {
        val list = mutableListOf<WishCardPageItem>()
        // Reset so that a permission page from an earlier card cannot hide this card's photos.
        permissionShown = false
        // Doodles take the lead page. Permission index 1 means the viewer lacks permission, and
        // index 0 means there are no photos.
        if (item.useWish && item.wishDoodles?.size ?: 0 > 0) {
            addDoodleItem(item, list)
            if (!item.hasViewPermission) {
                addPermissionItem(1, item, list)
            } else if (item.photoList?.size ?: 0 == 0) {
                addPermissionItem(0, item, list)
            }
        } else if (!item.useSystemIcon) {
            if (!item.hasViewPermission) {
                addIconItem(item,list)
                addPermissionItem(1, item, list)
            } else if (item.photoList?.size ?: 0 == 0) {
                addIconItem(item,list)
                addPermissionItem(0, item, list)
            }

        } else {
            // With the system icon, the owner with no photos gets index 2, which is added even
            // under an alias. Another viewer with permission but no photos gets the no-photo page.
            if (!item.hasViewPermission) {
                if (isMine) {
                    if (item.photoList?.size ?: 0 == 0) {
                        addPermissionItem(2, item, list)
                    } else {
                        addPermissionItem(1, item, list)
                    }
                } else {
                    addPermissionItem(1, item, list)
                }
            } else {
                if (item.photoList?.size ?: 0 == 0) {
                    if (isMine) {
                        addPermissionItem(2, item, list)
                    } else {
                        addNoPhotoItem(list)
                    }
                }
            }
        }
        // Any permission page suppresses the photos. Example: doodles present, no view permission,
        // useAlias true: index 1 is skipped, so the doodle page is followed by every photo.
        if (!permissionShown) {
            item.photoList?.forEach {
                addPhotoItem(it,list)
            }
        }
        return list
    }

    /**
     * 构建info的Items
     */
    fun buildInfoItems(item: WishCardParm, count: Int): List<CardInfo> {
        // Collects up to three rows in this order: distance, height/weight with location, then
        // school with career. pos is 1 only when distance is present.
        val dateBefore = mutableListOf<CardInfo>()
        var pos = 0
        //如果有距离加入距离
        if (item.distance.isNotEmpty()) {
            dateBefore.add(CardInfo(item.distance, InfoType.DISTANCE))
            pos++
        }
        if (!item.useAlias) {
            // Stripping the placeholder only decides which parts count as present. The shown text
            // is built from the raw fields.
            val height =
                if (item.height.isNullOrEmpty()) "" else item.height!!.replace("不显示".toRegex(), "")
            val weight =
                if (item.weight.isNullOrEmpty()) "" else item.weight!!.replace("不显示".toRegex(), "")
            val content = if (height.isNotEmpty() && weight.isNotEmpty()) {
                item.height + " · " + item.weight
            } else if (height.isNotEmpty() && weight.isNullOrEmpty()) {
                item.height!!
            } else if (weight.isNotEmpty() && height.isNullOrEmpty()) {
                item.weight!!
            } else {
                ""
            }
            var activeLocation = ""
            if (item.activeLocation.isNotEmpty()) {
                activeLocation = "经常出没：" + item.activeLocation
            }
            if (activeLocation.isNotEmpty() || content.isNotEmpty()) {
                dateBefore.add(CardInfo(content, InfoType.HEIGHT_WEIGHT, activeLocation, InfoType.ACTIVE_LOCATION))
            }
            //如果有学校或职业加入职业和学校信息
            if (item.userSchool.isNotEmpty() || item.career.isNotEmpty()) {
                dateBefore.add(CardInfo(item.userSchool, InfoType.SCHOOL, item.career, InfoType.CAREER))
            }
        }

        //最终按卡片位置排列的info数据
        val dateAfter = mutableListOf<CardInfo>()
        //时刻icon的位置计数器
        var moments = 0
        //标签的位置计数器
        var tag = 0
        //获取标签数据的拼接字符串
        val labelContent = joinLabels(item)
        //遍历展示图片卡片
        for (i in 0 until count) {
            //时刻图标
            if (item.momentAlbums.isNotEmptyList() && (i == 2 || i == 3 || i == 6 || i == 7 || i == 10 || i == 11)) {
                moments++
                dateAfter.add(CardInfo())
            } else if (i - moments == dateBefore.size && labelContent.isNotEmpty() && tag == 0) {
                moments++
                tag++
                dateAfter.add(CardInfo("", InfoType.TAGS))
            } else if (dateBefore.size == 0) {
                dateAfter.add(CardInfo())
            } else if (i - moments < dateBefore.size) {
                dateAfter.add(dateBefore[(i - moments) % dateBefore.size])
            } else {
                // Slots after the collected rows repeat the distance row when one exists, or else
                // stay empty.
                if (pos != 0) {
                    dateAfter.add(dateBefore[0])
                } else {
                    dateAfter.add(CardInfo())
                }
            }
        }
        return dateAfter.toList()
    }

    /**
     * Returns the labels joined by single spaces, or null when the list is null or empty.
     */
    private fun joinLabels(parm: WishCardParm): String? {
        if (parm.labels != null && parm.labels!!.size > 0) {
            val labStr = StringBuilder()
            for (label in parm.labels!!) {
                labStr.append(label).append(" ")
            }
            return labStr.toString().trim()
        }
        return null
    }

    fun addPhotoItem(photoEntity: SUserImageVO, list: MutableList<WishCardPageItem>) {
        val item = WishCardPageItem()
        // A video page uses its thumbnail as title and carries the video URL as subtitle. A still
        // page uses showUrl.
        if (photoEntity.isVideo) {
            item.title = photoEntity.thumUrl
            item.subtitle = photoEntity.videoUrl
        } else {
            item.title = photoEntity.showUrl
        }
        item.userImage = photoEntity
        item.liked = photoEntity.selfTag
        item.followed = photoEntity.currentTag
        list.add(item)
    }

    private fun addDoodleItem(parm: WishCardParm, list: MutableList<WishCardPageItem>) {
        val item = WishCardPageItem()
        // Only the first doodle is used, and a page is added even if the lookup yields null. For a
        // video, count and total carry the image width and height.
        parm.wishDoodles?.get(0).also {
            if (it != null && it.isVideo) {
                item.subtitle = it.sourceUrl
                item.title = it.url
                item.count = it.imageWidth
                item.total = it.imageHeight
            } else {
                item.title = it?.url
            }
            item.liked = it != null && it.selfTag
            item.followed = it != null && it.currentTag
            item.isSelected = true
            list.add(item)
        }
    }

    private fun addIconItem(parm: WishCardParm, list: MutableList<WishCardPageItem>) {
        val item = WishCardPageItem()
        if (!TextUtils.isEmpty(parm.iconVideo)) {
            item.subtitle = parm.iconVideo
            item.title = parm.icon
        } else {
            // A video icon keeps the static icon as its title. Otherwise a GIF is preferred over
            // the static icon.
            item.title = if (TextUtils.isEmpty(parm.iconGif)) parm.icon else parm.iconGif
        }
        item.isVisible = true
        list.add(item)
    }

    private fun addPermissionItem(index: Int, parm: WishCardParm, list: MutableList<WishCardPageItem>) {
        // Under an alias only index 2 is added. count carries the index to the page, and setting
        // permissionShown drops the photo pages.
        if (!parm.useAlias || index == 2) {
            permissionShown = true
            val item = WishCardPageItem()
            item.pageType = WishCardPageItem.PageType.PERMISSION
            item.count = index
            list.add(item)
        }
    }


    /**
     * 添加无照片的页面
     */
    private fun addNoPhotoItem(list: MutableList<WishCardPageItem>) {
        val item = WishCardPageItem()
        item.pageType = WishCardPageItem.PageType.NO_PHOTO
        list.add(item)
    }

    /**
     * 隐藏除图片外的可见子view并保存，再次调用时恢复显示
     * @param hide true隐藏， false显示
     * @param tempHideViewId 保存view
     * @param group 容器
     */
    fun toggleViewVisibility(
            hide: Boolean,
            tempHideViewId: ArrayList<View>,
            group: ViewGroup?) {
        if (group != null) {
            if (hide) {
                if (group.childCount > 0) {
                    for (i in 0 until group.childCount) {
                        val view = group.getChildAt(i)
                        // Only direct children are checked, and the picture and album views stay.
                        // Only views visible now are recorded, so a restore cannot reveal views
                        // that were already hidden.
                        if (view.id != R.id.wish_card_pic && view.id != R.id.stl_wish_recommend_album_myself
                                && view.id != R.id.ctl_wish_recommend_album_instant_photo) {
                            if (view.visibility == View.VISIBLE) {
                                tempHideViewId.add(view)
                                view.visibility = View.GONE
                            }
                        }
                    }
                }
            } else {
                // Restores only the views that the hide call recorded, which needs the same list
                // both times. The list is then cleared for the next round.
                for (view in tempHideViewId) view
                        .apply {
                            visibility = View.VISIBLE
                        }
                tempHideViewId.clear()
            }
        }
    }

    /**
     * 计算总Item数
     * @return 总数
     */
    fun calcItemCount(
            useSystemIcon: Boolean,
            isHiddenCard: Boolean,
            showHeader: Long?,
            totalBigImages: Int,
            todayExpoHeaderCount: Int,
            refreshRecommendLut: Boolean,
            heartPageShow: Boolean): Int {
        var total = 0
        val isSelected = isSelectedWithCount(useSystemIcon, totalBigImages)
        // A showHeader of 0 yields one item. Null is not 0 and falls through.
        if (showHeader == 0L) {
            total = 1
        } else {
            // isSelected holds only for a system icon with big images. Example: system icon, 4 big
            // images and 2 exposures give 6, while a custom icon gives 0 + 2 = 2.
            if (refreshRecommendLut && todayExpoHeaderCount > 0) {//开启了心动推荐，且显示次数大于0
                total += (if (isSelected) totalBigImages else if (useSystemIcon) 1 else 0) + todayExpoHeaderCount
            } else if (refreshRecommendLut && todayExpoHeaderCount != 0) {
                total = 1
            } else {
                if (isSelected) {
                    total += totalBigImages + if (!isHiddenCard) 1 else 0
                } else if (!heartPageShow) {
                    total = 1 + if (!isHiddenCard) 1 else 0
                } else {
                    total = 1
                }
            }
        }
        // A zero total is reported as 1.
        return if (total != 0) total else 1
    }

    /**
     * 是否已选中且有时刻
     */
    fun isSelectedWithCount(isSelected: Boolean?, momentCount: Int): Boolean {
        // A null flag counts as false. Elvis binds tighter than &&.
        return isSelected ?: false && momentCount > 0
    }

    /**
     * 跳转心愿页
     */
    fun openWishPage(activity: Activity) {
        ArrangementModule.navigator.openWishPage(activity)
    }

    /**
     * 我举手了跳转
     */

    fun openMyHandsUp(context: Activity?) {
        context?.apply {
            val params = mapOf("tab" to "MY_HANDS_UP")
            val bundle = Bundle.EMPTY
            val intent = Intent(this, WishMyControlActivity::class.java)
            if (bundle != Bundle.EMPTY) {
                intent.putExtras(bundle)
            }
            params.entries.forEach {
                putExtraValue(intent, it.key, it.value)
            }
            // Together with CLEAR_TOP, an existing instance has the activities above it finished
            // and takes the intent instead of being recreated. A null activity does nothing.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }
    }

    /**
     * 我被举手跳转
     */
    fun openHandsUpForMe(context: Activity?) {
        context?.apply {
            // Same flow as openMyHandsUp, but it opens the HANDS_UP_FOR_ME tab.
            val params = mapOf("tab" to "HANDS_UP_FOR_ME")
            val bundle = Bundle.EMPTY
            val intent = Intent(this, WishMyControlActivity::class.java)
            if (bundle != Bundle.EMPTY) {
                intent.putExtras(bundle)
            }
            params.entries.forEach {
                putExtraValue(intent, it.key, it.value)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }
    }


}
