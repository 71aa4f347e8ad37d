/*
 * Gson-backed Transformer: parse turns JSON into the requested class and reports problems in the
 * given APIStatus, while serialize writes a JsonParam with AnnotationExclusionStrategy applied and
 * HTML characters left unescaped.
 */
package com.ch.base.net.transform;

import com.ch.base.BaseConfig;
import com.ch.base.log.Logger2;
import com.ch.base.net.APIStatus;
import com.ch.base.net.NetManager;
import com.ch.base.net.params.JsonParam;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonTransformer implements Transformer {

    private static final String TAG = GsonTransformer.class.getSimpleName();

    @Override
    public <T> T parse(String apiPath, Class<T> cls, String data, APIStatus apiStatus) {
        T object = null;
        // Gson cannot instantiate an interface, so non-blank data aimed at one is reported as code
        // 10002 and null is returned; blank data goes on to Gson.
        if(cls.isInterface() && data!=null && data.trim().length()>0) {
            apiStatus.code(10002);
            apiStatus.setMsgCode("type.error");
            apiStatus.message(BaseConfig.isDebug?"返回数据类型的泛型需要是一个Class,否则无法实例化 " + apiPath: "数据解析失败");
            return null;
        }
        try {
            object = new Gson().fromJson(data, cls);
        } catch (Exception e) {
            // On a parse error the exception goes to NetManager's error handler together with
            // apiStatus, and object stays null, so null is returned.
            Logger2.warn("DefaultTransformer", "data:" + data);
            NetManager.getInstance().getErrorHandler().handleError(e, apiPath, apiStatus);
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String serialize(JsonParam jsonParam) {
        GsonBuilder builder = new GsonBuilder();
        builder.addSerializationExclusionStrategy(new AnnotationExclusionStrategy());
        return builder.disableHtmlEscaping().create().toJson(jsonParam);
    }


}
