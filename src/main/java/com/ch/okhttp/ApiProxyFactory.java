/*
 * Turns an annotated API interface into a runtime proxy whose method calls send HTTP requests
 * instead of running code. create checks the interface shape, then returns a
 * java.lang.reflect.Proxy. Its handler finds the call's BaseParam and ApiCallback arguments, picks
 * the HTTP verb from the method's annotation, and passes the host-prefixed path, the parameters,
 * the callback and the Method to NetManager. The proxy itself returns null for every API method.
 */
package com.ch.okhttp;

import com.ch.base.BaseConfig;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.NetManager;
import com.ch.base.net.annotation.ApiHeader;
import com.ch.base.net.annotation.ApiName;
import com.ch.base.net.annotation.ApiPath;
import com.ch.base.net.annotation.ApiQuery;
import com.ch.base.net.params.BaseParam;
import com.ch.base.net.params.BaseTokenParam;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ApiProxyFactory {

    /**
     * The unchecked cast to T holds because the proxy implements exactly apiInterface. Validation
     * runs before the proxy exists, so an unsuitable type fails here rather than on its first
     * call.
     */
    public static <T> T create(final Class<T> apiInterface) {
        validateApiInterface(apiInterface);
        return (T) Proxy.newProxyInstance(apiInterface.getClassLoader()
                , new Class<?>[]{apiInterface}
                , new InvocationHandler() {
                    @Override
                    public Object invoke(Object o, Method method, Object[] args) throws Throwable {

                        Object result = null;
                        if (method.getDeclaringClass() == Object.class) {//如果方法是定义在Object类中的，则直接通过反射调用，如toString()、hashCode()等方法
                            // equals compares by identity, so a proxy equals only itself. Other
                            // Object methods such as hashCode and toString are invoked on the
                            // handler instance, not on the proxy.
                            result = "equals".equals(method.getName()) ? (Object) (o == args[0]) : method.invoke(this, args);
                        } else {//非Object中的声明方法
                            // An API method called with no arguments sends no request and returns
                            // null.
                            if (args != null && args.length > 0) {
                                //转换参数
                                int paramLength = args.length;//方法参数个数
                                BaseParam methodParam = null;
                                ApiCallback methodCallBack = null;
                                // If several arguments are BaseParam, or several are ApiCallback,
                                // the last one wins. The callback stays null when the call passes
                                // none.
                                for (int i = 0; i < paramLength; i++) {
                                    if (args[i] instanceof BaseParam) {
                                        methodParam = (BaseParam) args[i];
                                    } else if (args[i] instanceof ApiCallback) {
                                        methodCallBack = (ApiCallback) args[i];
                                    }
                                }

                                // A fresh BaseTokenParam stands in when no BaseParam was passed,
                                // so NetManager always receives a non-null parameter object.
                                if (methodParam == null) {
                                    methodParam = new BaseTokenParam();
                                }


                                // The annotations are checked in a fixed order: ApiName sends GET,
                                // ApiHeader POST, ApiPath DELETE and ApiQuery PUT. The first one
                                // present decides, and a method with none of them sends nothing.
                                // The value is appended to HOST_NAME as is, so "user/info" becomes
                                // HOST_NAME + "user/info" with no separator added.
                                if (method.isAnnotationPresent(ApiName.class)) {

                                    NetManager.requestGet(BaseConfig.HOST_NAME + method.getAnnotation(ApiName.class).value(), methodParam, methodCallBack, method);
                                } else if (method.isAnnotationPresent(ApiHeader.class)) {
                                    //ApiHeader
                                    NetManager.requestPost(BaseConfig.HOST_NAME + method.getAnnotation(ApiHeader.class).value(), methodParam, methodCallBack, method);
                                } else if (method.isAnnotationPresent(ApiPath.class)) {
                                    //ApiPath
                                    NetManager.requestDelete(BaseConfig.HOST_NAME + method.getAnnotation(ApiPath.class).value(), methodParam, methodCallBack, method);
                                } else if (method.isAnnotationPresent(ApiQuery.class)) {
                                    //ApiQuery
                                    NetManager.requestPut(BaseConfig.HOST_NAME + method.getAnnotation(ApiQuery.class).value(), methodParam, methodCallBack, method);
                                }
                            }
                        }
                        return result;
                    }
                });
    }

    /**
     * Both checks throw IllegalArgumentException. The proxy is built for the given interface
     * alone, so it must be an interface and extend no others.
     */
    private static <T> void validateApiInterface(Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        if (service.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
    }
}
