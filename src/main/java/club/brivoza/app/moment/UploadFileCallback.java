/*
 * Runs the second step of a file upload after the upload parameters arrive. It copies every server
 * key/value pair into a form map, adds the file under the field name the server chose, and posts
 * the map to the upload domain. UploadResultCallback receives that post's result. On any failure
 * the caller's callback gets onError and then onFinish.
 */
package club.brivoza.app.moment;

import club.brivoza.app.moment.model.entity.OssParam;
import club.brivoza.app.moment.model.result.OssParamsResult;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiClient;
import com.ch.base.net.ApiResponse;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

final class UploadFileCallback extends ApiCallback {
    final MomentController controller;
    final File file;
    final ApiCallback callback;

    UploadFileCallback(MomentController controller, File file, ApiCallback callback) {
        this.controller = controller;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object response) {
        OssParamsResult result = (OssParamsResult) response;
        if (result != null) {
            // LinkedHashMap keeps the server's parameter order and puts the file last; a repeated
            // key keeps its first position but takes the later value.
            Map<String, Object> params = new LinkedHashMap<>();
            for (OssParam param : result.params) {
                params.put(param.key, param.value);
            }

            // Added after the loop, so if the file field name matches a parameter key, the file
            // replaces that parameter's value.
            params.put(result.fileParamsName, this.file);
            ApiClient.postWithMap(result.uploadDomain, params, Object.class, new UploadResultCallback(this, result));
        } else {
            // A null parameters result is reported as error code -100, with the same onError then
            // onFinish order as a network failure.
            this.callback.onError(new ApiResponse(-100, "获取上传参数出错"));
            this.callback.onFinish();
        }

    }

    @Override
    public void onError(ApiResponse err) {
        this.callback.onError(err);
        this.callback.onFinish();
    }
}
