/*
 * Helpers for building OkHttp requests and clients: shared media types, header and body builders,
 * a client factory and file-extension parsing. applyParams uses hasFileParts to choose between a
 * URL-encoded form body and addMultipartBody. addMultipartBody types File parts through
 * getMediaType and the extension helpers. The static timeout fields are shared mutable state that
 * buildClient reads each time it runs.
 */
package com.ch.okhttp;

import android.os.Environment;

import com.ch.base.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

public class RequestHelper {
    /**
     * Parsed once at class load. getMediaType picks among these for File parts, and
     * formDataMediaType is also the type of raw byte-array and stream parts.
     */
    public static final MediaType markdownMediaType = MediaType.parse("text/x-markdown; charset=utf-8");
    public static final MediaType pngMediaType = MediaType.parse("image/png");
    public static final MediaType jpegMediaType = MediaType.parse("image/jpeg");
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType formDataMediaType = MediaType.parse("multipart/form-data");
    public static final MediaType aacMediaType = MediaType.parse("audio/aac");
    public static final MediaType mp4MediaType = MediaType.parse("video/mp4");

    /**
     * Evaluated when the class is first loaded, so BaseApplication must already hold a context by
     * the time RequestHelper is first touched.
     */
    public static String cacheDir = Environment.getExternalStorageDirectory() + "/Android/data/" + BaseApplication.getAppContext().getPackageName() + "/okhttpCache";
    /**
     * All three timeouts are in seconds and are read by buildClient at call time, so changing them
     * affects only clients built afterwards.
     */
    public static int connectTimeout = 40;//连接超时
    public static int readTimeout = 60; //读取超时
    public static int writeTimeout = 60; //写入超时

    //设置请求头
    public static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        // A null map is ignored and entries with null values are skipped. addHeader appends, so a
        // header already set on the builder is kept alongside the new value.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String headerValue = entry.getValue();
                if (headerValue != null) {
                    builder.addHeader(entry.getKey(), headerValue);
                }
            }
        }
    }

    //初始化参数
    public static void applyParams(Request.Builder builder, Map<String, ?> params, String method) {
        // With null params the builder gets no body and its method is left as it was.
        if (params != null) {
            if (hasFileParts(params)) {
                // The multipart path ignores the method argument and always sets POST.
                addMultipartBody(builder, (Map<String, Object>) params);
            } else {
                FormBody.Builder formEncodingBuilder = new FormBody.Builder();
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    // On the form path each non-null value must be a String, or this cast throws
                    // ClassCastException.
                    String param_value = (String) entry.getValue();
                    if (param_value != null) {
                        formEncodingBuilder.add(entry.getKey(), param_value);
                    }
                }
                // An empty map gives an empty form body, still sent with the given method.
                builder.method(method, formEncodingBuilder.build());
            }
        }
    }

    /**
     * 判断当前请求中是否包含文件类型的数据
     */
    public static boolean hasFileParts(Map<String, ?> params) {
        boolean hasFileParts = false;
        if (params != null) {

            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object val = entry.getValue();
                // Only File, byte[] and InputStream count, and one match is enough. For example,
                // {"name":"a","avatar":File} returns true.
                if (val instanceof File || val instanceof byte[] || val instanceof InputStream) {
                    hasFileParts = true;
                    break;
                }
            }
        }
        return hasFileParts;
    }


    /**
     * 上传当前请求中所包含的文件类型的变量。
     *
     * @param builder
     * @param params
     */
    public static void addMultipartBody(Request.Builder builder, Map<String, Object> params) {

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object part = entry.getValue();
            if (part != null) {
                if (part instanceof File) {
                    String fileName=((File) part).getName();
                    try {
                        // URL-encodes the file name, so "my photo.png" becomes "my+photo.png". If
                        // encoding fails, the raw name is kept.
                        fileName= URLEncoder.encode(fileName,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    multipartBuilder.addFormDataPart(entry.getKey(), fileName, RequestBody.create(getMediaType((File) part), (File) part));
                } else if (part instanceof byte[]) {
                    // The map key serves as both field name and filename. contentLength is not
                    // overridden, so the length is reported as unknown (-1) and the bytes are
                    // streamed.
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getKey(), new RequestBody(){
                        @Override
                        public MediaType contentType(){
                            return RequestHelper.formDataMediaType;
                        }

                        @Override
                        public void writeTo(BufferedSink sink)throws IOException{
                            sink.writeAll(Okio.source(new ByteArrayInputStream((byte[]) part)));
                        }
                    });
                } else if (part instanceof InputStream) {
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getKey(), new RequestBody(){
                        @Override
                        public MediaType contentType(){
                            return RequestHelper.formDataMediaType;
                        }

                        @Override
                        public void writeTo(BufferedSink sink)throws IOException{
                            // The stream is read only when OkHttp writes the body, and writing
                            // drains it.
                            sink.writeAll(Okio.source((InputStream) part));
                        }
                    });
                } else {
                    // Any other value must be a String, or this cast throws ClassCastException.
                    multipartBuilder.addFormDataPart(entry.getKey(), (String) part);
                }
            }
        }
        builder.post(multipartBuilder.build());
    }


    private static MediaType getMediaType(File file) {

        // form-data is the fallback for unmatched extensions. The checks below are independent and
        // case-insensitive, so "clip.MP4" yields video/mp4.
        MediaType mediaType = RequestHelper.formDataMediaType;

        if (file != null) {

            //aac (audio/aac)
            if ("aac".equalsIgnoreCase(getFileExtension(file))) {
                mediaType = RequestHelper.aacMediaType;
            }

            //mp4 (video/mp4)
            if ("mp4".equalsIgnoreCase(getFileExtension(file))) {
                mediaType = RequestHelper.mp4MediaType;

            }

            if ("jpg".equalsIgnoreCase(getFileExtension(file)) || "jpeg".equalsIgnoreCase(getFileExtension(file))) {
                mediaType = RequestHelper.jpegMediaType;
            }
            if ("png".equalsIgnoreCase(getFileExtension(file))) {
                mediaType = RequestHelper.pngMediaType;
            }
        } else {
            // A null file yields the markdown type.
            mediaType = RequestHelper.markdownMediaType;
        }
        return mediaType;
    }


    public static OkHttpClient buildClient(Interceptor interceptor) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The interceptor is added as a network interceptor. With retryOnConnectionFailure(false),
        // a failed connection is reported to the caller instead of being retried silently.
        builder.addNetworkInterceptor(interceptor)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .readTimeout(readTimeout, TimeUnit.SECONDS);

        return builder.build();
    }

    public static String getFileExtension(File fileName) {

        // A null file gives "".
        return fileName != null ? getExtension(fileName.getName()) : "";
    }

    public static String getExtension(String name) {
        return getExtensionOr(name, "");
    }

    public static String getExtensionOr(String name, String defValue) {
        if (name != null && name.length() > 0) {
            int i = name.lastIndexOf('.');
            // The last dot must exist and must not be the final character. So "a.tar.gz" gives
            // "gz", ".png" gives "png", and both "photo." and "readme" give defValue.
            if (i > -1 && i < name.length() - 1) {
                defValue = name.substring(i + 1);
            }
        }
        return defValue;
    }

}
