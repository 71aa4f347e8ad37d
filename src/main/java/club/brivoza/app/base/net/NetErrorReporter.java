/*
 * Reacts to two kinds of network failure. A request error whose subject is an HttpUrl is reduced
 * to the URL's path and sent, with the error text, to the server through the user-center
 * controller's report call. Any other subject is ignored. A response transform error is logged and
 * posted to CrashReport with user id, status message and decode type attached, unless it is a
 * gateway failure.
 */
package club.brivoza.app.base.net;

import club.brivoza.app.base.net.params.BsReportParam;
import club.brivoza.app.usercenter.UserCenterProvider;

import com.ch.base.BaseApplication;
import com.ch.base.BaseConfig;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.NetErrorListener;
import com.ch.base.net.result.CommonResult;
import com.ch.base.log.Logger2;
import com.tencent.bugly.crashreport.CrashReport;

import okhttp3.HttpUrl;

public class NetErrorReporter  implements NetErrorListener {
    @Override
    public void onRequestError(Object o, String error) {
        if (o instanceof HttpUrl) {
            HttpUrl url = (HttpUrl) o;
            BsReportParam param = new BsReportParam();
            String uriString = url.toString();
            int start = uriString.indexOf(url.host());
            if( start >= 0 ){
                uriString = uriString.substring(start + url.host().length());
            }
            int index = uriString.indexOf("?");
            // Drops the query, so "/a/b?x=1" becomes "/a/b". The test index > 0 leaves a string
            // that starts with "?" unchanged.
            if( index > 0 ){
                uriString = uriString.substring(0,index);
            }
            // never report failures of the report endpoint itself
            if( uriString != null && uriString.toLowerCase().contains("bs/rp/ce") ){
                return;
            }
            param.url = uriString;
            param.estr = error;

            UserCenterProvider.obtainController().report(param, new ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    // Casts the reply to CommonResult. Success and failure both go to the base
                    // ApiCallback behaviour, so this method does not act on the report's outcome.
                    handleSuccess((CommonResult) o);
                }

                public void handleSuccess(CommonResult result) {
                    super.onSuccess(result);
                }

                @Override
                public void onFailed(APIStatus apiStatus) {
                    super.onFailed(apiStatus);
                }
            });
        }
    }

    @Override
    public void onTransformError(Exception e, String url, APIStatus apiStatus) {
        // Skips gateway errors, found by code 502 or by "Gateway" in the message, so they are
        // neither logged nor reported.
        if( apiStatus.getCode() == 502 || apiStatus.getMessage().contains("Gateway") ){
            return;
        }
        Logger2.warn("SGNET", "url: " + url);
        Logger2.warn("SGNET", "transform Exception: " + e.getMessage());
        StringBuilder sb = new StringBuilder("TransformerError");
        // User data is set before the post so the posted exception carries it. The exception text
        // is always "TransformerError", so the details are only in these fields.
        CrashReport.putUserData(BaseApplication.getAppContext(), "uid", BaseConfig.uid);
        CrashReport.putUserData(BaseApplication.getAppContext(), "msg", apiStatus.getMessage());
        CrashReport.putUserData(BaseApplication.getAppContext(), "decodeType", String.valueOf(apiStatus.getDecodeType()));
        Throwable throwable = new Throwable(sb.toString());
        CrashReport.postCatchedException(throwable);
    }
}
