/*
 * Network result telling whether an update exists, with its details in appUpdateVO when present.
 */
package club.brivoza.app.common.model.result

import club.brivoza.app.common.model.entity.AppUpdateVO
import com.ch.base.net.result.CommonResult

/**
 * app升级更新信息
 */
class AppUpdateInfo : CommonResult {
    var hasUpdate: Boolean = false
    var appUpdateVO: AppUpdateVO? = null
}
