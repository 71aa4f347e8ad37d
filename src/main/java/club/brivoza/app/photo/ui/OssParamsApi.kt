/*
 * Declares the server call that returns upload parameters; AliyunUploader obtains its
 * implementation through ApiProxyFactory.create.
 */
package club.brivoza.app.photo.ui

import com.ch.base.net.ApiCallback
import com.ch.base.net.annotation.ApiName
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.result.CommonResult

interface OssParamsApi {

    @ApiName("/api/oss/upload-params")
    fun <P : BaseTokenParam?, T : CommonResult?> requestOssParams(
        p: P,
        callback: ApiCallback<T>?
    )
}
