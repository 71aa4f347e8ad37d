/*
 * Finishes an upload by handing the caller a result that holds the final URL from the parameters
 * fetched earlier. The upload response body is ignored, and both paths end with onFinish on the
 * caller's callback.
 */
package club.brivoza.app.moment;

import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.moment.model.result.OssParamsResult;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;

final class UploadResultCallback extends ApiCallback {
    final OssParamsResult ossParams;
    final UploadFileCallback outer;

    /**
     * Keeps the first-step callback to reach the caller's callback, and the parameters result to
     * read finalUrl.
     */
    UploadResultCallback(UploadFileCallback UploadFileCallback, OssParamsResult ossParamsResult) {
        this.outer=UploadFileCallback;
        this.ossParams = ossParamsResult;
    }

    @Override
    public void onSuccess(Object response) {
        // The URL comes from the parameters result, not from the upload response.
        AliyunFileUrlResult result = new AliyunFileUrlResult();
        result.finalUrl = this.ossParams.finalUrl;
        this.outer.callback.onSuccess(result);
        this.outer.callback.onFinish();
    }

    @Override
    public void onError(ApiResponse err) {
        this.outer.callback.onError(err);
        this.outer.callback.onFinish();
    }
}
