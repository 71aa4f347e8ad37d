/*
 * Builds a two-level province and city picker from the configured domain tree, shows it, and
 * reports the confirmed choice to a listener. showPicker fetches the config and turns its
 * provinces into the first column. Each province's sub list becomes the second column, and the
 * entries matching the given ids are preselected before the dialog waits for its right button. A
 * city with id -2 is reported only after location permissions are granted. getDomainName resolves
 * a stored province and city id pair back to a display name, and one instance is shared through
 * the companion object, so its domains list is shared by every caller.
 */
package club.brivoza.app.common.select

import android.Manifest
import android.app.Activity
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.ResultCallback
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.config.model.entity.SDomainVo
import club.brivoza.app.utils.DialogUtils
import com.ch.base.utils.AppUtils
import com.ch.chui.dialog.ConfirmDialogHelper
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener
import io.reactivex.functions.Consumer

/**
 * Shared picker for province and city, reached only through instance because the constructor is
 * private.
 */
class DomainSelector private constructor() {

    /**
     * Handed unchanged to the listener on each reported selection; because the instance is shared,
     * any contents are visible to all callers.
     */
    val domains = ArrayList<SDomainVo>()

    /**
     * 城市选择
     *
     * @param targetLocL2 [SDomainVo.id]不限城市为-1
     */
    fun showPicker(activity: Activity, listener: OnLocationSelectedListener, targetLocL1: String?, targetLocL2: String?) {
        // Everything below runs in the config callback; a null config or a failed fetch returns
        // without showing a picker or calling the listener.
        ConfigComponent.getConfigController().getConfig(object : ResultCallback<SConfigVO> {
            override fun onSuccess(vo: SConfigVO?) {
                if (vo == null) {
                    return
                }
                val provinceList = ArrayList<SDomainVo>()
                val cityList = ArrayList<List<SDomainVo>>()
                // 组装省份
                provinceList.addAll(vo.domain)
                // Only the first province with id -1 is dropped, and break ends the loop right
                // after removeAt, so no index is read after the list shrinks.
                for (i in provinceList.indices) {
                    if (provinceList[i].id == -1) {
                        provinceList.removeAt(i)
                        break
                    }
                }
                // 组装城市
                for (provinceItem in provinceList) {
                    val city = ArrayList<SDomainVo>()
                    // A leading '不限城市' entry with id -1 is added only when a province has two or
                    // more cities and is not the -2 province. cityList therefore stays
                    // index-aligned with provinceList, with an inner list shifted by one whenever
                    // that entry is added.
                    if (provinceItem.sub.size > 1 && provinceItem.id != -2) {
                        val all = SDomainVo()
                        all.id = -1
                        all.name = "不限城市"
                        city.add(all)
                    }
                    city.addAll(provinceItem.sub)
                    cityList.add(city)
                }

                val provinceIndex: Int
                val cityIndex: Int
                // These defaults are reported if the user confirms without moving the wheels; the
                // options callback overwrites them on each change.
                var selectedProvince: SDomainVo? = provinceList[0]
                var selectedCity: SDomainVo? = cityList[0][0]
                if (provinceList.size > 0 && cityList.size > 0) {
                    // Ids are compared as strings against the target, and a null or unmatched
                    // target falls back to index 0; for example targetLocL1 '5' picks the first
                    // province whose id is 5.
                    provinceIndex = run {
                        provinceList.indices.forEach {
                            if (targetLocL1 == provinceList[it].id.toString()) {
                                return@run it
                            }
                        }
                        return@run 0
                    }
                    // The city is searched only in the chosen province's list, which includes any
                    // prepended id -1 entry, so targetLocL2 '-1' selects index 0 when that entry
                    // exists.
                    cityIndex = run {
                        if (provinceIndex >= provinceList.size) {
                            return@run 0
                        }
                        val cities = cityList[provinceIndex]
                        cities.indices.forEach {
                            if (targetLocL2 == cities[it].id.toString()) {
                                return@run it
                            }
                        }
                        return@run 0
                    }
                } else {
                    selectedProvince = provinceList[0]
                    selectedCity = provinceList[0].sub[1]
                    provinceIndex = 0
                    cityIndex = 1
                }
                // The third column is passed as null with index -1, so only province and city are
                // offered.
                DialogUtils.showOptionsPicker(activity,
                    "城市", provinceList, cityList, null, provinceIndex, cityIndex, -1,
                    { firstPosition, firstOption, secondPosition, secondOption, thirdPosition, thirdOption ->
                        selectedProvince = firstOption as SDomainVo?
                        selectedCity = secondOption as SDomainVo?
                    },
                    Consumer<EnumConfirmDialogButton> { input ->
                        when (input) {
                            // Only the right button reports a choice; any other button closes the
                            // picker without calling the listener.
                            EnumConfirmDialogButton.RIGHT -> {
                                // 回调时第一个参数为所选城市，名称和 id 取自所选省份
                                selectedCity.let { lSelectedCity ->
                                    selectedProvince.let { lSelectedProvince ->
                                        if (lSelectedCity == null || lSelectedProvince == null) {
                                            // When either selection is null the listener still
                                            // fires, with a null city, an empty name, id 0 and a
                                            // null list.
                                            listener.LocationListener(null, "", 0, null)
                                            return@let
                                        }
                                        // Id -2 marks an entry that needs the device location, so
                                        // coarse and fine location are requested first, and the
                                        // listener is called only when they are granted.
                                        if (lSelectedCity.id == -2) {
                                            AndPermission.with(activity).requestCode(1111).permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).callback(object : PermissionListener {
                                                override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                                                    // Uses the captured selections, the same values
                                                    // checked for null above, and passes the province's
                                                    // name and id.
                                                    listener.LocationListener(selectedCity!!, selectedProvince!!.name, selectedProvince!!.id, domains)
                                                }

                                                // On denial the listener is not called; the dialog's
                                                // right button opens the app settings page.
                                                override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                                                    ConfirmDialogHelper.showConfirmDialog(activity, "定位失败",
                                                        "无法获取你的位置信息，请到设置中打开定位，允许我们使用定位服务。",
                                                        "取消", "设置", Consumer<EnumConfirmDialogButton> { input ->
                                                        when (input) {
                                                            EnumConfirmDialogButton.RIGHT -> AppUtils.openAppSettings(activity)
                                                            else -> {
                                                            }
                                                        }
                                                    })
                                                }

                                            }).rationale(object : RationaleListener {
                                                // The right button calls rationale.resume(); cancel
                                                // leaves the request as it is.
                                                override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale) {
                                                    ConfirmDialogHelper.showConfirmDialog(activity, "定位失败",
                                                        "无法获取你的位置信息，请到设置中打开定位，允许我们使用定位服务。",
                                                        "取消", "设置", Consumer<EnumConfirmDialogButton> { input ->
                                                        when (input) {
                                                            EnumConfirmDialogButton.RIGHT -> rationale.resume()
                                                            else -> {
                                                            }
                                                        }
                                                    })
                                                }
                                            }).start();
                                        } else {
                                            // Ordinary cities are reported at once, with the
                                            // province's name and id as the area and id arguments.
                                            listener.LocationListener(lSelectedCity, lSelectedProvince.name, lSelectedProvince.id, domains)
                                        }
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    })
            }

            override fun onFailed() {

            }
        })
    }

    /**
     * 根据省、市 id 获取地区名称
     */
    fun getDomainName(domain: ArrayList<SDomainVo>, targetLocL1: String, targetLocL2: String): String {
        var currentLoc = ""
        // A city id of -1 means no specific city, so the province name is returned, except when
        // the province id is -2, which always goes to the city lookup. For example ('3', '-1')
        // gives province 3's name, while ('-2', '-1') looks for a sub entry with id -1.
        if (targetLocL1 != "-2" && targetLocL2 == "-1") {
            for (sDomainVo in domain) {
                if (sDomainVo.id.toString() == targetLocL1) {
                    currentLoc = sDomainVo.name
                    break
                }
            }
        } else {
            // Only the first province matching targetLocL1 is searched; the outer break stops the
            // scan whether or not a city matched.
            for (sDomainVo in domain) {
                if (sDomainVo.id.toString() == targetLocL1) {
                    for (subDomain in sDomainVo.sub) {
                        if (subDomain.id.toString() == targetLocL2) {
                            currentLoc = subDomain.name
                            break
                        }
                    }
                    break
                }
            }
        }
        // Empty string when no province or city matches the given ids.
        return currentLoc
    }

    /**
     * Arguments are the chosen city, the province name, the province id and the shared domains
     * list; the city and list are null only when a selection was missing.
     */
    interface OnLocationSelectedListener {
        fun LocationListener(domain: SDomainVo?, area: String?, id: Int?, domains: ArrayList<SDomainVo>?)
    }

    companion object {

        //懒汉法单例模式
        private val lazyInstance = lazy { DomainSelector() }

        val instance: DomainSelector
            get() = lazyInstance.value

    }
}
