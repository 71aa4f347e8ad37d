/*
 * Uploads local files to a storage endpoint whose address and form fields are first fetched from
 * the server. A single upload runs from uploadFile or uploadFileByMode to requestOssParams, then
 * to OssParamsCallback. That callback posts the file either through NetManager.upload or through a
 * direct OkHttp multipart request in uploadToOss. For batches, uploadFiles compresses each file
 * with Luban, and MultiFileUploadCallback uploads each result, adding its URL to a list shared by
 * the whole batch. Each path calls onSuccess or onFailed on the caller's callback and then
 * onFinish.
 */
package club.brivoza.app.photo.ui

import android.content.Context
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.moment.model.request.GetUploadFileParam
import club.brivoza.app.moment.model.result.AliyunFileUrlResult
import club.brivoza.app.moment.model.result.OssParamsResult
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.NetManager
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.UrlUtils
import com.ch.okhttp.ApiProxyFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * @Desc 上传阿里云静态工具类
 *
 */
class AliyunUploader {
    companion object {
        /**
         * Created once for the companion object and shared by every upload.
         */
        private val api = ApiProxyFactory.create(
            OssParamsApi::class.java
        )

        fun uploadFile(
            type: EnumUploadAliyunType,
            file: File,
            callback: ApiCallback<AliyunFileUrlResult>
        ) {
            // Passes isNetCenter as false, so the file is sent through NetManager.upload rather
            // than uploadToOss.
            uploadFileByMode(type, file, false, callback)
        }

        fun uploadFileByMode(
            type: EnumUploadAliyunType,
            file: File,
            isNetCenter: Boolean,
            callback: ApiCallback<AliyunFileUrlResult>
        ) {
            // A missing file fails with code -100 before any network request is made.
            if (!file.exists()) {
                callback.onFailed(APIStatus(-100, "文件不存在"))
                callback.onFinish()
                return
            }
            val param = GetUploadFileParam()
            param.type = type.value

            // Processing continues asynchronously in OssParamsCallback once the parameters arrive.
            api.requestOssParams(param, OssParamsCallback(isNetCenter,file, callback))
        }


        /**
         * The suffix check is case-sensitive and exact. "a.JPG" and "a.png" match, but "a.Jpg",
         * "a.gif" and "a.webp" do not, so those files skip compression.
         */
        private fun isImageFile(file: File): Boolean {
            return file.path.endsWith(".jpg") || file.path.endsWith(".JPG")
                    || file.path.endsWith(".jpeg") || file.path
                .endsWith(".JPEG") || file.path.endsWith(".png") || file.path
                .endsWith(".PNG")
        }

        private fun compressImage(
            context: Context,
            quality: Int,
            file: File?,
            callback: ApiCallback<File>
        ) {
            if (file == null || !file.exists()) {
                callback.onFailed(APIStatus(-100, "文件不存在"))
                callback.onFinish()
                return
            }
            // A file that is not an image is reported as a successful compression, unchanged, so
            // the caller still uploads it.
            if (!isImageFile(file)) {
                callback.onSuccess(file)
                callback.onFinish()
                return
            }
            // Only exceptions thrown while starting Luban are caught here and reported as -100.
            // Errors during compression reach LubanCompressCallback.onError as -1.
            try {
                Luban.with(context).load(file)
                    .ignoreBy(quality)
                    .setCompressListener(LubanCompressCallback(callback))
                    .launch()
            } catch (e: Exception) {
                callback.onFailed(APIStatus(-100, "图片压缩失败"))
                callback.onFinish()
            }
        }

        fun uploadImage(
            context: Context,
            type: EnumUploadAliyunType,
            isNetCenter: Boolean,
            file: File,
            callback: ApiCallback<AliyunFileUrlResult>
        ) {
            // After the existence check this delegates to uploadFile, so the NetManager path is
            // taken.
            if (!file.exists()) {
                callback.onFailed(APIStatus(-100, "文件不存在"))
                callback.onFinish()
                return
            }
            uploadFile(type, file, callback)
        }

        fun uploadFiles(
            context: Context,
            uploadType: EnumUploadAliyunType,
            fileList: ArrayList<File>,
            callback: ApiCallback<ArrayList<String>>
        ) {
            // The list is shared by every file's callback. URLs are appended in the order the
            // uploads complete, not in the order of the input list.
            val uploadedUrls = ArrayList<String>()

            fileList.forEach {
                // Each file is compressed and uploaded independently, so the uploads can overlap.
                // The value 50 is forwarded to Luban's ignoreBy.
                compressImage(context, 50, it, MultiFileUploadCallback(
                    uploadType, it, uploadedUrls, fileList, callback
                ))
            }
        }

        fun uploadToOss(
            result: OssParamsResult,
            file: File,
            callback: ApiCallback<AliyunFileUrlResult>
        ) {
            val client = OkHttpClient()

            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            // All parameter fields from the server are added before the file part.
            result.params.forEach {
                builder.addFormDataPart(it.key, it.value)
            }
            val requestBody = RequestBody.create(
                MediaType.parse("image/*"), file
            )
            // The file part uses the field name chosen by the server, and its file name is
            // URL-encoded as UTF-8.
            builder.addFormDataPart(
                result.fileParamsName,
                URLEncoder.encode(file.name, "UTF-8"),
                requestBody
            )

            // A client with a 60-second read timeout is built on each call. OssUploadCallback runs
            // on an OkHttp background thread, not the caller's thread.
            val request = Request.Builder().url(result.uploadDomain).post(builder.build()).build()
            client.newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
                .newCall(request).enqueue(OssUploadCallback(callback, result))
        }

        private class LubanCompressCallback(private val callback: ApiCallback<File>) : OnCompressListener {

            override fun onStart() {
            }

            override fun onSuccess(file: File) {
                callback.onSuccess(file)
                callback.onFinish()
            }

            override fun onError(e: Throwable) {
                val apiStatus = APIStatus(-1, e.message)
                callback.onFailed(apiStatus)
                callback.onFinish()
            }

        }

        /**
         * Chooses the transport from isNetCenter. It turns a missing parameter result into a -100
         * failure.
         */
        private class OssParamsCallback(private val isNetCenter:Boolean,private val file: File, private val callback: ApiCallback<AliyunFileUrlResult>) : ApiCallback<OssParamsResult>() {
            override fun onSuccess(data: OssParamsResult?) {
                onParamsReceived(data)
            }

            private fun onParamsReceived(params: OssParamsResult?) {
                if (params == null) {
                    callback.onFailed(APIStatus(-100, "获取上传参数出错"))
                    callback.onFinish()
                    return
                }
                if (isNetCenter){
                    AliyunUploader.uploadToOss(params, file, callback)
                }else {
                    // LinkedHashMap keeps insertion order, so the server's fields come first and
                    // the file entry is added last.
                    val requestParams = LinkedHashMap<String, Any>()
                    params.params.forEach {
                        requestParams[it.key] = it.value
                    }
                    requestParams[params.fileParamsName] = file


                    NetManager.upload(
                        params.uploadDomain,
                        requestParams,
                        Any::class.java,
                        object : ApiCallback<CommonResult>() {
                            override fun onSuccess(result: CommonResult?) {
                                val fileStatusResult = AliyunFileUrlResult()
                                // The returned URL comes from the parameters fetched earlier. The
                                // upload response itself is not read.
                                fileStatusResult.finalUrl = params.finalUrl

                                callback.onSuccess(fileStatusResult)
                                callback.onFinish()
                            }

                            override fun onFailed(status: APIStatus?) {
                                callback.onFailed(status)
                                callback.onFinish()
                            }
                        })

                }

            }

            override fun onFailed(status: APIStatus?) {
                callback.onFailed(status)
                callback.onFinish()
            }

            override fun isDuplicateAble(): Boolean {
                return true
            }
        }

        private class OssUploadCallback(private val callback: ApiCallback<AliyunFileUrlResult>, private val params: OssParamsResult) : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailed(APIStatus(-1, "文件上传失败"))
                callback.onFinish()
            }

            override fun onResponse(call: Call, response: Response) {
                // Closing releases the response body, while the status and headers already
                // received stay readable below.
                response.close()
                if (response.isSuccessful) {
                    val fileStatusResult = AliyunFileUrlResult()
                    fileStatusResult.finalUrl = params.finalUrl
                    // Content_MD5 is null when the response has no Content-MD5 header.
                    fileStatusResult.Content_MD5 = response.header("Content-MD5")

                    callback.onSuccess(fileStatusResult)
                    callback.onFinish()
                } else {
                    callback.onFailed(APIStatus(-1, "文件上传失败"))
                    callback.onFinish()
                }
            }
        }

        /**
         * 循环批量压缩上传
         */
        private class MultiFileUploadCallback(private val uploadType:EnumUploadAliyunType,
                                              private val file:File,
                                              private val uploadedUrls: ArrayList<String>,
                                              private val fileList: ArrayList<File>,
                                              private val callback: ApiCallback<ArrayList<String>>) : ApiCallback<File>() {
            override fun onSuccess(data: File) {
               onFileCompressed(data)
            }

            private fun onFileCompressed(result: File) {
                super.onSuccess(result)
                // The GIF check uses the original path, while the compressed result is what gets
                // uploaded. For example, "x.gif" is sent with type GIF; it is also never
                // compressed, because isImageFile rejects it.
                val mType = if (UrlUtils.isGif(file!!.path)) EnumUploadAliyunType.GIF else uploadType
                uploadFile(mType, result, object : ApiCallback<AliyunFileUrlResult>() {
                    override fun onSuccess(data: AliyunFileUrlResult?) {
                        super.onSuccess(data)
                        if (data != null) {
                            uploadedUrls.add(data.finalUrl)
                            // With three files, success is reported only when the third URL is
                            // added and the size check 3 == 3 holds.
                            if (uploadedUrls.size == fileList.size) {
                                callback.onSuccess(uploadedUrls)
                                callback.onFinish()
                            }
                        } else {
                            callback.onFailed(APIStatus(-1, "multiUploadImages failed"))
                            callback.onFinish()
                            return
                        }
                    }

                    override fun onFailed(status: APIStatus?) {
                        super.onFailed(status)
                        callback.onFailed(status)
                        callback.onFinish()
                    }
                })
            }

            /**
             * A compression failure for any file is forwarded straight to the batch callback.
             */
            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                callback.onFailed(status)
                callback.onFinish()
            }

        }

    }
}
