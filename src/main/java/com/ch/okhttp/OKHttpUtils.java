/*
 * Static helpers that assemble OkHttp requests and clients. initHeader copies header entries onto
 * a Request.Builder, and initBody fills the same builder with a POST body, using isMultiPart to
 * choose between a URL-encoded form and a multipart form. buildClient makes a client with one
 * network interceptor and the class-wide timeouts.
 */
package com.ch.okhttp;

import android.os.Environment;

import com.ch.base.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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

public class OKHttpUtils {
    private static final String ENCODING = "UTF-8";
    /**
     * Every File, byte[] and InputStream part built below is labelled with this type.
     */
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Built once when the class loads, from the external storage root and the package name, so
     * BaseApplication's context must be available before this class is first touched.
     */
    public static String CACHEDIR = Environment.getExternalStorageDirectory()
            + "/Android/data/" + BaseApplication.getAppContext().getPackageName()
            + "/okhttpCache";

    /**
     * Timeouts in seconds; buildClient reads them each time it runs, so a change affects only
     * clients built afterwards.
     */
    public static int CONNECT_TIMEOUT = 40;
    public static int READ_TIMEOUT = 60;
    public static int WRITE_TIMEOUT = 60;

    /**
     * Adds each header whose value is non-null; addHeader appends rather than replaces, so a name
     * already on the builder gets a second value. A null map adds nothing.
     */
    public static void initHeader(Request.Builder requestBuidler, Map<String, String> headerMap) {
        if (headerMap != null) {
            for (Map.Entry<String, String> e : headerMap.entrySet()) {
                String value = e.getValue();
                if (value != null) {
                    requestBuidler.addHeader(e.getKey(), e.getValue());
                }
            }
        }
    }

    /**
     * Sets a body only for a non-null map; otherwise the builder keeps its current method. Any
     * File, byte[] or InputStream value turns the whole map into multipart, e.g. {name=a,
     * pic=File}; otherwise each value is cast to String and nulls are skipped, so {name=a,
     * age=null} posts only name=a.
     */
    public static void initBody(Request.Builder requestBuidler, Map<String, ?> paramsMap) {
        if (paramsMap != null) {
            if (isMultiPart(paramsMap)) {
                initMutiBody(requestBuidler, (Map<String, Object>) paramsMap);
            } else {
                FormBody.Builder builder = new FormBody.Builder();
                for (Map.Entry<String, ?> e : paramsMap.entrySet()) {
                    String value = (String) e.getValue();
                    if (value != null) {
                        builder.add(e.getKey(), value);
                    }
                }
                requestBuidler.post(builder.build());
            }
        }
    }

    /**
     * Stops at the first raw-data value; a null or empty map, or one holding only other values,
     * gives false.
     */
    public static boolean isMultiPart(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof File || value instanceof byte[] || value instanceof InputStream) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void initMutiBody(Request.Builder requestBuidler, Map<String, Object> paramsMap) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
            // Held in a final local so the anonymous bodies below can read it later, when OkHttp
            // writes the request.
            final Object obj = entry.getValue();
            if (obj != null) {
                // A file part takes the file's own name as its file name.
                if (obj instanceof File) {
                    multipartBuilder.addFormDataPart(entry.getKey(), ((File) obj).getName(),
                            RequestBody.create(MEDIA_TYPE_MARKDOWN,
                                    (File) obj));
                } else if (obj instanceof byte[]) {
                    // raw data has no file name of its own, so the key serves as one
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getKey(), new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return MEDIA_TYPE_MARKDOWN;
                        }

                        @Override
                        public void writeTo(BufferedSink sink) throws IOException {
                            // A fresh stream wraps the array on each write, so this body can be
                            // written more than once.
                            sink.writeAll(Okio.source(new ByteArrayInputStream((byte[]) obj)));
                        }
                    });
                } else if (obj instanceof InputStream) {
                    // Neither anonymous body overrides contentLength, so OkHttp treats its length
                    // as unknown.
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getKey(), new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return MEDIA_TYPE_MARKDOWN;
                        }

                        @Override
                        public void writeTo(BufferedSink sink) throws IOException {
                            // Copies the stream from its current position to its end.
                            sink.writeAll(Okio.source((InputStream) obj));
                        }
                    });
                } else {
                    // Any other non-null value must be a String and goes as a plain text field.
                    multipartBuilder.addFormDataPart(entry.getKey(), (String) obj);
                }
            }
        }
        // post replaces any earlier method and body, so only the last initBody call counts.
        requestBuidler.post(multipartBuilder.build());
    }

    /**
     * The interceptor is added as a network interceptor, so OkHttp runs it for requests that
     * actually go out on the network, including each redirect.
     */
    public static OkHttpClient buildClient(Interceptor interceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addNetworkInterceptor(interceptor)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);

        return builder.build();
    }

}
