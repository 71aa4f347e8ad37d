/*
 * Serializable holder for one app update's version, package size, feature notes, force flag and
 * download URL.
 */
package club.brivoza.app.common.model.entity

import java.io.Serializable

class AppUpdateVO : Serializable {
    var versionName: String? = null
    var appSize: String? = null // 更新安装包大小
    var newFeature: String? = null
    var forceUpdate: Boolean = false
    var downLoadUrl: String? = null
}
