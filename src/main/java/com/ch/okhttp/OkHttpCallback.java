/*
 * Sends HTTP requests through an OkHttp client and hands parsed results to ApiCallback instances
 * on the handler returned by BaseApplication. The post, put, delete and get entry points wrap
 * their parameters in a RequestHolder, choose a form or JSON request builder, and pass the built
 * Request to enqueueCall. enqueueCall registers the callback in the static pendingCalls map, keyed
 * by URL plus request tag, so a second non-duplicable call with the same key joins the waiting
 * list instead of hitting the network. When OkHttp completes, that list is removed and each
 * waiting callback gets the result. Response bodies are decoded by requested class, with
 * decryption when the server marks the body.
 */
package com.ch.okhttp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.androidyuan.aesjni.AESEncrypt;
import com.ch.base.BaseApplication;
import com.ch.base.BaseConfig;
import com.ch.base.log.Logger2;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.HttpRequester;
import com.ch.base.net.NetCode;
import com.ch.base.net.NetManager;
import com.ch.base.net.RequestHolder;
import com.ch.base.net.params.BaseParam;
import com.ch.base.net.params.JsonParam;
import com.ch.base.net.result.CommonResult;
import com.ch.base.net.result.ErrorResult;
import com.ch.base.net.transform.GsonTransformer;
import com.ch.base.net.transform.Transformer;
import com.ch.base.utils.Md5Utils;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OkHttpCallback extends HttpRequester
{
    /**
     * Built once in the constructor; every request from this instance goes through it.
     */
    private OkHttpClient httpClient;

    /**
     * Static, so setUserAgent on any instance changes the header for all instances.
     */
    static private String userAgent = null;
    static private boolean acceptGzip = true;
    /**
     * File results are written here, named by the MD5 of the request URL.
     */
    public static String downloadDir = RequestHelper.cacheDir + "/file";

    static private Transformer resultParser = new GsonTransformer();
    /**
     * Shared by all instances but reassigned by every constructor call. Keys are the request URL
     * followed by the int tag; each value lists the callbacks waiting on the one call in flight
     * for that key.
     */
    private static ConcurrentHashMap<String, List<ApiCallback>> pendingCalls;
    /**
     * Order matters: getHost returns the first entry, and switchHostOnError promotes the next
     * entry after removing the failing one.
     */
    private CopyOnWriteArrayList<String> hostNames = new CopyOnWriteArrayList<>();

    public OkHttpCallback()
    {
        pendingCalls = new ConcurrentHashMap<>();
        // The interceptor forwards the request unchanged.
        httpClient = RequestHelper.buildClient(new Interceptor()
        {
            @Override
            public Response intercept(Chain chain) throws IOException
            {
                Request request = chain.request();
                return chain.proceed(request);
            }
        });
    }

    public void addHost(String host)
    {
        hostNames.add(host);
    }

    public String getHost()
    {
        // Throws IndexOutOfBoundsException if addHost has never been called.
        return hostNames.get(0);
    }

    /**
     * Only an SSLPeerUnverifiedException, a SocketTimeoutException or a message containing "503"
     * triggers a switch, and only when the failed URL contains the current BaseConfig.HOST_NAME.
     * With hosts [a, b] and HOST_NAME a, a timeout on a URL under a removes a and sets HOST_NAME
     * to b. With one host left nothing changes, so the last host is never removed. Synchronized so
     * that two failures arriving together cannot both remove a host.
     */
    private synchronized void switchHostOnError(Call call, IOException exception)
    {
        if (exception instanceof SSLPeerUnverifiedException || exception instanceof SocketTimeoutException || (exception.getMessage() != null && exception.getMessage().contains("503")))
        {
            if (call.request().url().toString().contains(BaseConfig.HOST_NAME))
            {
                if (hostNames.size() > 1)
                {
                    hostNames.remove(BaseConfig.HOST_NAME);
                    BaseConfig.HOST_NAME = hostNames.get(0);
                }
            }
        }
    }

    public void setUserAgent(String agent)
    {
        userAgent = agent;
    }

    private Request buildRequest(String url, Map<String, String> headers, Map<String, ?> params, String method)
    {
        // The tag is params.hashCode(), or 0 when there are no params. Together with the URL it
        // forms the duplicate key, so two requests with equal maps and the same URL are treated as
        // the same call.
        Request.Builder builder = new Request.Builder().url(url).tag((params == null ? 0 : params.hashCode()));
        addHeaders(builder, headers);
        // For DELETE, applyParams is not called here; the request only gets builder.delete().
        if (!"DELETE".equals(method))
            RequestHelper.applyParams(builder, params, method);
        else
            builder.delete();
        return builder.build();
    }

    private Request buildJsonRequest(String url, Map<String, String> headers, JsonParam jsonParam, String method)
    {
        // Uses the identity hash, so two distinct JsonParam objects with equal content normally
        // get different tags and are not merged as duplicates.
        Request.Builder builder = new Request.Builder().url(url).tag((jsonParam == null ? 0 : System.identityHashCode(jsonParam)));
        // For GET no body is built and serializeBody is never called, so no "sn" signature header
        // is added.
        if (!"GET".equals(method))
        {
            // Must run before addHeaders, because serializeBody puts the "sn" header into the same
            // headers map that addHeaders copies into the builder.
            String json = serializeBody(url, headers, jsonParam, true);
            builder.method(method, RequestBody.create(RequestHelper.jsonMediaType, json));
        }

        addHeaders(builder, headers);
        return builder.build();
    }

    private String serializeBody(String url, Map<String, String> headers, JsonParam jsonParam, boolean isSign)
    {
        String body = resultParser.serialize(jsonParam);
        // An empty, "{}" or "null" serialization counts as no body. The signature is then computed
        // over a null body, and an empty string is sent.
        if (TextUtils.isEmpty(body) || "{}".equals(body) || "null".equals(body))
            body = null;

        // When isSign is false the signature covers an empty string instead of the body; this
        // class only calls it with true.
        if (isSign)
            addSignature(url, headers, (BaseParam) jsonParam, body);
        else
            addSignature(url, headers, (BaseParam) jsonParam, "");
        return body == null ? "" : body;
    }

    /**
     * Concatenates, in fixed order, cversion, sversion and hcity (each skipped when null),
     * latitude, longitude, uid (skipped when empty), timestamp, nonce, the URL path and the MD5 of
     * the body. It signs the result and stores it as "sn". Reordering the appends changes the
     * signature. With null params an empty string is signed. If anything throws before the put,
     * for example a URISyntaxException, no "sn" header is set.
     */
    private void addSignature(String url, Map<String, String> headers, BaseParam params, String body)
    {
        StringBuilder builder = new StringBuilder();
        try
        {
            if (params != null)
            {
                if (params.cversion != null)
                    builder.append(params.cversion);
                if (params.sversion != null)
                    builder.append(params.sversion);
                if (params.hcity != null)
                    builder.append(params.hcity);
                builder.append(params.latitude);
                builder.append(params.longitude);
                if (!TextUtils.isEmpty(params.uid))
                    builder.append(params.uid);
                builder.append(params.timestamp);
                builder.append(params.nonce);
                builder.append(new URI(url).getPath());
                builder.append(Md5Utils.md5(body));
            }
            headers.put("sn", AESEncrypt.rsaSign(builder.toString()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void post(String url, BaseParam params, Class<T> clazz, ApiCallback callback)
    {
        // JsonParam subclasses go through the JSON body path; any other BaseParam is sent as a
        // form request.
        RequestHolder requestHolder = new RequestHolder(url, params);
        if (params instanceof JsonParam)
            postJson(url, requestHolder, (JsonParam) params, clazz, callback);
        else
            postRequest(url, requestHolder, clazz, callback);
    }

    @Override
    public <T> void put(String url, BaseParam params, Class<T> clazz, ApiCallback callback)
    {
        RequestHolder requestHolder = new RequestHolder(url, params);
        if (params instanceof JsonParam)
            putJson(url, requestHolder, (JsonParam) params, clazz, callback);
        else
            putRequest(url, requestHolder, clazz, callback);
    }

    @Override
    public <T> void delete(String url, BaseParam params, Class<T> clazz, ApiCallback callback)
    {
        RequestHolder requestHolder = new RequestHolder(url, params);
        if (params instanceof JsonParam)
            deleteJson(url, requestHolder, (JsonParam) params, clazz, callback);
        else
            deleteRequest(url, requestHolder, clazz, callback);
    }

    @Override
    public <T> void post(String url, Map<String, ?> params, Class<T> clazz, ApiCallback callback)
    {
        RequestHolder requestHolder = new RequestHolder(url, params);
        // Requests carrying file parts are built from the raw URL and params; all others go
        // through postRequest, which checks the holder's params again.
        if (RequestHelper.hasFileParts(params))
            enqueueCall(buildRequest(url, requestHolder.getHeaders(), params, "POST"), clazz, requestHolder, callback);
        else
            postRequest(url, requestHolder, clazz, callback);
    }

    private <T> void putRequest(String url, RequestHolder requestHolder, Class<T> clazz, ApiCallback callback)
    {
        Map<String, Object> params = requestHolder.getParams();
        HashMap<String, String> headers = requestHolder.getHeaders();
        // With file parts the URL is used as given; otherwise it is first passed through
        // requestHolder.buildUrl.
        enqueueCall(buildRequest(RequestHelper.hasFileParts(params) ? url : requestHolder.buildUrl(url), headers, params, "PUT"), clazz, requestHolder, callback);
    }

    private <T> void postRequest(String url, RequestHolder requestHolder, Class<T> clazz, ApiCallback callback)
    {
        Map<String, Object> params = requestHolder.getParams();
        HashMap<String, String> headers = requestHolder.getHeaders();
        enqueueCall(buildRequest(RequestHelper.hasFileParts(params) ? url : requestHolder.buildUrl(url), headers, params, "POST"), clazz, requestHolder, callback);
    }

    private <T> void deleteRequest(String url, RequestHolder requestHolder, Class<T> clazz, ApiCallback callback)
    {
        Map<String, Object> params = requestHolder.getParams();
        HashMap<String, String> headers = requestHolder.getHeaders();
        enqueueCall(buildRequest(RequestHelper.hasFileParts(params) ? url : requestHolder.buildUrl(url), headers, params, "DELETE"), clazz, requestHolder, callback);
    }

    private <T> void postJson(String url, RequestHolder requestHolder, JsonParam params, Class<T> clazz, ApiCallback callback)
    {
        // JSON variants pass the URL through requestHolder.fillPath rather than buildUrl.
        enqueueCall(buildJsonRequest(requestHolder.fillPath(url), requestHolder.getHeaders(), params, "POST"), clazz, requestHolder, callback);
    }

    private <T> void putJson(String url, RequestHolder requestHolder, JsonParam params, Class<T> cls, ApiCallback apiCallback)
    {
        enqueueCall(buildJsonRequest(requestHolder.fillPath(url), requestHolder.getHeaders(), params, "PUT"), cls, requestHolder, apiCallback);
    }

    private <T> void deleteJson(String url, RequestHolder requestHolder, JsonParam params, Class<T> cls, ApiCallback apiCallback)
    {
        enqueueCall(buildJsonRequest(requestHolder.fillPath(url), requestHolder.getHeaders(), params, "DELETE"), cls, requestHolder, apiCallback);
    }

    @Override
    public <T> void get(String url, BaseParam params, Class<T> clazz, ApiCallback callback)
    {
        get(url, new RequestHolder(url, params), clazz, callback);
    }

    @Override
    public <T> void get(String url, RequestHolder requestHolder, Class<T> clazz, ApiCallback callback)
    {
        HashMap<String, String> headers = requestHolder.getHeaders();
        // GET passes null params, so the tag is 0 and the duplicate key is the built URL followed
        // by "0".
        enqueueCall(buildRequest(requestHolder.buildUrl(url), headers, null, "GET"), clazz, requestHolder, callback);
    }

    /**
     * 将请求加入队列
     *
     * @param request 请求体
     * @param clazz   返回数据类型
     * @param callback 回调
     * @param <T>     结果类型
     */
    private <T> void enqueueCall(final Request request, final Class<T> clazz, final RequestHolder requestHolder, final ApiCallback callback)
    {
        // If a call with the same key is already in flight, checkDuplicate has appended this
        // callback to that call's list, and it will be served when that call completes.
        if (checkDuplicate(request, callback))
        {
            return;
        }

        httpClient.newCall(request).enqueue(new Callback()
        {

            @Override
            public void onFailure(Call call, final IOException exception)
            {
                // Runs before the pending list is taken, so the host is switched before any
                // callback can issue a retry.
                switchHostOnError(call, exception);
                // Removes the key, so identical requests made after this point start a new network
                // call.
                List<ApiCallback> pendings = takePendingCalls(call.request());

                // The status starts as NETWORK_ERROR with an empty message. If reading the
                // localized string throws, the message stays empty.
                final APIStatus status = new APIStatus(NetCode.HttpStatus.NETWORK_ERROR, "");
                try
                {
                    if (null != exception)
                    {
                        if (null != exception.getCause())
                        {
                        }
                    }
                    status.message(BaseApplication.getAppContext().getString(R.string.net_erro));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                Logger2.logWithCaller("onFailure url ========== ", request.url());
                Logger2.logWithCaller("param", requestHolder.getParams());
                // With a null response, decoding fails inside its own try and yields null. The
                // result is therefore null, and the status keeps the localized message, or gets
                // the built-in fallback text if that message is empty.
                final T result = parseResponse(null, clazz, status);
                if (pendings != null)
                {
                    int n = pendings.size();
                    for (int i = 0; i < n; i++)
                    {
                        // When more than one callback waits and the result is Serializable
                        // (checked first) or Parcelable, each callback gets its own copy, so a
                        // change made by one cannot be seen by another. With one callback or other
                        // types, the same object is shared. A failed Serializable copy hands that
                        // callback null.
                        final T r = n > 1 && (result instanceof Serializable || result instanceof Parcelable) ? (result instanceof Serializable ? (T) ObjectCopier.copySerializable((Serializable) result) : ObjectCopier.copyParcelable((Parcelable) result)) : result;
                        ApiCallback cb = pendings.get(i);
                        if (cb != null)
                        {
                            // Only the first callback is wrapped, so the response is logged once
                            // and not once per waiting caller.
                            if (0 == i)
                                cb = new DelegatingCallback(cb);

                            deliverResult(r, status, cb);
                        }
                    }
                }
                else
                {
                    // A null list means the callback was duplicable and never registered, so the
                    // callback passed to enqueueCall is used directly.
                    deliverResult(result, status, new DelegatingCallback(callback));
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException
            {
                List<ApiCallback> pendings = takePendingCalls(call.request());

                APIStatus status = new APIStatus(response.code(), "");
                status.message(response.message());
                Logger2.logWithCaller("url ========== ", request.url());
                Logger2.logWithCaller("param", requestHolder.getParams());
                // Non-2xx responses are parsed as ErrorResult inside parseResponse, and the status
                // code stays as the HTTP code.
                final T result = parseResponse(response, clazz, status);

                if (pendings != null)
                {
                    int n = pendings.size();
                    for (int i = 0; i < n; i++)
                    {
                        final T r = n > 1 && (result instanceof Serializable || result instanceof Parcelable) ? (result instanceof Serializable ? (T) ObjectCopier.copySerializable((Serializable) result) : ObjectCopier.copyParcelable((Parcelable) result)) : result;
                        ApiCallback cb = pendings.get(i);
                        if (cb != null)
                        {
                            if (0 == i)
                                cb = new DelegatingCallback(cb);

                            deliverResult(r, status, cb);
                        }
                    }
                }
                else
                {
                    deliverResult(result, status, new DelegatingCallback(callback));
                }
            }
        });
    }

    /**
     * Every request gets "Connection: close". User-Agent is the custom value when set, otherwise
     * "gzip" while acceptGzip is true; this class never changes acceptGzip.
     */
    private static void addHeaders(Request.Builder builder, Map<String, String> headers)
    {
        RequestHelper.addHeaders(builder, headers);

        if (!TextUtils.isEmpty(userAgent))
            builder.addHeader("User-Agent", userAgent);
        else if (TextUtils.isEmpty(userAgent) && acceptGzip)
            builder.addHeader("User-Agent", "gzip");
        builder.addHeader("Connection", "close");
    }

    /**
     * Logs each outcome and then forwards it unchanged. CommonResult values are logged as Gson
     * JSON, and other values as their own objects.
     */
    private class DelegatingCallback<T> extends ApiCallback<T>
    {
        private ApiCallback delegate;

        public DelegatingCallback(ApiCallback delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public void onSuccess(T t)
        {
            if (t instanceof CommonResult)
            {
                Logger2.logWithCaller("response", new Gson().toJson(t));
            }
            else
            {
                Logger2.logWithCaller("response", t);
            }
            delegate.onSuccess(t);
        }

        @Override
        public void onFailed(APIStatus error)
        {
            Logger2.logWithCaller("onFailed response", error);
            delegate.onFailed(error);
        }

        @Override
        public void onFinish()
        {
            delegate.onFinish();
        }
    }

    /**
     * A successful response has its body decoded into the requested class. Any other response is
     * decoded as ErrorResult, whose desc and code are copied into the status.
     */
    private static <T> T parseResponse(Response response, final Class<T> clazz, final APIStatus status)
    {
        T result = null;

        if (response != null && response.isSuccessful())
        {
            if (response.body() != null)
            {
                try
                {
                    result = decodeBody(response, clazz, status);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // An InputStream result is the still-open body stream; closing it here would
                    // leave the caller an unreadable stream, so the caller must close it.
                    if (!clazz.equals(InputStream.class))
                        response.body().close();
                }
            }
        }
        else
        {
            ErrorResult error = decodeBody(response, ErrorResult.class, status);
            // The ErrorResult is returned in place of T. Because the cast is unchecked, no
            // ClassCastException is raised here.
            result = (T) error;
            if (error != null)
            {
                status.message(error.desc, error.code);
            }
            else if (TextUtils.isEmpty(status.getMessage()))
            {
                status.message("似乎连不上网络了");
            }
        }
        return result;
    }


    private static <T> void deliverResult(final T t, final APIStatus apiStatus, final ApiCallback callback)
    {
        // Posting to the application handler runs dispatch on that handler's thread rather than on
        // OkHttp's callback thread.
        BaseApplication.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                NetManager.dispatch(t, apiStatus, callback);
            }
        });
    }


    /**
     * Picks a decoding by exact class match: Bitmap, JSONObject, JSONArray, String, byte[], File
     * or InputStream. Any other class goes through resultParser, after decryption when flagged.
     */
    private static <T> T decodeBody(final Response response, final Class<T> clazz, final APIStatus status)
    {
        T result = null;
        if (clazz.equals(Bitmap.class))
        {
            try
            {
                result = (T) BitmapFactory.decodeStream(response.body().byteStream());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (clazz.equals(JSONObject.class))
        {
            try
            {
                byte[] bytes = response.body().bytes();
                if (bytes != null)
                {
                    String s = new String(bytes, "UTF-8");
                    // If the body is a JSON array or a plain value, the cast throws. The exception
                    // is caught silently and the result stays null.
                    result = (T) (JSONObject) new JSONTokener(s).nextValue();
                }
                else
                {
                    result = null;
                }
            }
            catch (Exception e)
            {
            }
        }
        else if (clazz.equals(JSONArray.class))
        {
            try
            {
                byte[] bytes = response.body().bytes();
                if (bytes != null)
                {
                    String s = new String(bytes, "UTF-8");
                    result = (T) (JSONArray) new JSONTokener(s).nextValue();
                }
                else
                {
                    result = null;
                }
            }
            catch (Exception e)
            {
            }
        }
        else if (clazz.equals(String.class))
        {
            try
            {
                byte[] bytes = response.body().bytes();
                if (bytes != null)
                {
                    result = (T) new String(bytes, "UTF-8");
                }
            }
            catch (Exception e)
            {
            }
        }
        else if (clazz.equals(byte[].class))
        {
            try
            {
                result = (T) response.body().bytes();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (clazz.equals(File.class))
        {
            // The name is the MD5 of the full URL, so downloading the same URL again replaces the
            // earlier file, which is deleted first.
            File file = new File(downloadDir, Md5Utils.md5(response.request().url().toString()));
            result = (T) file;
            File parent = file.getParentFile();
            if (!parent.exists())
                parent.mkdirs();

            if (file.exists())
                file.delete();
            try
            {
                // The whole body is read into memory before the file is created. result already
                // holds the File, so it is returned even if writing throws.
                okio.Buffer bufferedSource = new okio.Buffer();
                bufferedSource.readFrom(response.body().byteStream());
                file.createNewFile();
                OutputStream output = new FileOutputStream(file);
                try
                {
                    bufferedSource.writeTo(output);
                    output.flush();
                }
                finally
                {
                    output.close();
                }
                bufferedSource.flush();
                bufferedSource.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        else if (clazz.equals(InputStream.class))
        {
            try
            {
                result = (T) response.body().byteStream();
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            //服务端以响应头 sg=1 标记加密的返回体
            boolean isDes = (response != null) && "1".equals(response.headers().get("sg"));
            // Declared outside the try so that the fallback below can reuse bytes already read
            // when decryption fails.
            byte[] bytes = null;
            if (isDes)
            {
                try
                {
                    bytes = response.body().bytes();
                    // A result starting with "DECODE" marks a failed decryption. The raw bytes are
                    // recorded as Base64, the six-character prefix is stripped ("DECODEabc"
                    // becomes "abc", and "DECODE" alone becomes ""), a hex log is built, a crash
                    // report is posted and the decode type becomes 2. Otherwise the type stays 1.
                    String data = AESEncrypt.decode(bytes);
                    status.setDecodeType(1);
                    if (data != null && data.startsWith("DECODE"))
                    {
                        NetManager.getInstance().getErrorRecorder().record(response.request().url(), encodeBase64(bytes));
                        data = data.length() > 6 ? data.substring(6) : "";
                        buildDecodeLog(response.request(), bytes, data);
                        StringBuilder stringBuilder = new StringBuilder("Decode Error:");
                        CrashReport.putUserData(BaseApplication.getAppContext(), "uid", BaseConfig.uid);
                        CrashReport.putUserData(BaseApplication.getAppContext(), "msg", status.getMessage());
                        CrashReport.postCatchedException(new Throwable(stringBuilder.toString()));
                        status.setDecodeType(2);
                    }

                    result = resultParser.parse(response.request().url().toString(), clazz, data, status);
                    // Returns directly on success. If anything above throws, the bytes are
                    // recorded and the plain path below parses them as UTF-8 text, or reads the
                    // body itself if the bytes were never read.
                    return result;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    NetManager.getInstance().getErrorRecorder().record(response.request().url(), encodeBase64(bytes));
                }
            }
            try
            {
                String body = bytes != null ? new String(bytes, "UTF-8") : response.body().string();
                result = resultParser.parse(response.request().url().toString(), clazz, body, status);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String encodeBase64(byte[] data)
    {
        // A null array maps to an empty string, so the error recorder always receives a string.
        if (data == null)
        {
            return "";
        }
        return Base64.encodeToString(data, Base64.DEFAULT);
    }


    /**
     * The log holds the request line, the form params for POST, the response bytes in hex and the
     * build time. Logs shorter than 50000 characters go to BuglyLog, and the log is always
     * returned.
     */
    private static String buildDecodeLog(Request request, byte[] bytes, String decodeData)
    {
        long t0 = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        builder.append("----------DECODE_ERROR----------Start----------\n");
        builder.append("| " + request.toString() + "\n");

        if ("POST".equals(request.method()))
        {
            RequestBody requestBody = request.body();
            if (requestBody instanceof FormBody)
            {
                FormBody body = (FormBody) requestBody;
                StringBuilder params = new StringBuilder();
                for (int i = 0; i < body.size(); i++)
                {
                    params.append(body.encodedName(i) + "=" + body.encodedValue(i) + ",");
                }
                // Drops the trailing comma left by the loop.
                if (params.length() > 0)
                    params.delete(params.length() - 1, params.length());
                builder.append("| RequestParams:{" + params.toString() + "}");
            }
            else
            {
                builder.append("not sure form body" + requestBody.contentType().toString());
            }
            builder.append("\n");
        }

        builder.append("| Response:");
        if (bytes != null && bytes.length > 0)
        {
            builder.append('{');
            for (byte b : bytes)
            {
                // Masking with 0xFF prints bytes as unsigned values with no zero padding: -1 gives
                // "ff" and 5 gives "5".
                String tmp = Integer.toHexString(b & 0xFF);
                builder.append("0x").append(tmp).append(',');
            }
            builder.delete(builder.length() - 1, builder.length());
            builder.append('}');
        }

        long time = System.currentTimeMillis() - t0;
        builder.append("\n----------DECODE_ERROR----------End:").append(time).append("ms----------");
        String log = builder.toString();
        if (log.length() < 50000)
        {
            // Splits only when the length is 8000 or more. A 9000-character log prints segment 0
            // [0,4000), segment 1 [4000,8000) and segment 2 from 8000 to the end. A 7999-character
            // log is written whole.
            if (log.length() / 4000 > 1)
            {
                int seg = 0;
                int i = 0;
                for (int end = 4000; end < log.length(); end += 4000)
                {
                    BuglyLog.d("sugar", "seg " + i + " " + log.substring(seg, end));
                    seg = end;
                    i++;
                    if (end + 4000 >= log.length())
                    {
                        BuglyLog.d("sugar", "seg " + i + " " + log.substring(seg));
                        break;
                    }
                }
            }
            else
            {
                BuglyLog.d("sugar", log);
            }
        }
        return log;
    }

    /**
     * 判断是否是重复提交,
     *
     * @return true if duplicate
     */
    private static synchronized boolean checkDuplicate(Request request, ApiCallback callback)
    {
        boolean duplicate = false;
        String url = request.url().toString();
        if (!callback.isDuplicateAble())
        {
            String key = url + (int) request.tag();
            List<ApiCallback> callbacks = pendingCalls.get(key);
            if (callbacks != null)
            {
                Log.e("sugar", "duplicate request: " + url);
                duplicate = true;
            }
            else
            {
                callbacks = Collections.synchronizedList(new ArrayList<ApiCallback>());
                pendingCalls.put(key, callbacks);
            }
            callbacks.add(callback);
        }
        return duplicate;
    }

    private static synchronized List<ApiCallback> takePendingCalls(Request request)
    {
        // Must be built exactly as in checkDuplicate, or the waiting callbacks would never be
        // found.
        String key = request.url().toString() + (int) request.tag();
        List<ApiCallback> calls = null;
        if (pendingCalls.containsKey(key))
        {
            // containsKey then remove runs under the class lock shared with checkDuplicate, so
            // only one caller gets the list and the other gets null.
            calls = pendingCalls.remove(key);
        }
        return calls;
    }
}
