/*
 * Static helpers that fill an OkHttp Request.Builder from header and parameter maps, and build
 * configured clients. addBody calls containsBinary first: any File, byte[] or InputStream value
 * makes the whole body multipart, otherwise a URL-encoded form is posted. File parts get their
 * content type from mediaTypeOf, which relies on getExtension, while byte[] and InputStream parts
 * use ByteArrayBody and InputStreamBody. The public static timeout fields are read each time
 * createClient runs.
 */
package com.ch.okhttp;

import android.os.Environment;

import com.ch.base.BaseApplication;

import java.io.File;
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

public final class HttpHelper {

    /**
     * Timeouts in seconds; changing them affects only clients created afterwards by createClient.
     */
    public static int connectTimeout = 40;
    public static int readTimeout = 60;
    public static int writeTimeout = 60;

    public final static MediaType markdownType = MediaType.parse("text/x-markdown; charset=utf-8");
    public static final MediaType pngType = MediaType
            .parse("image/png");
    public static final MediaType jpegType = MediaType
            .parse("image/jpeg");
    public static final MediaType jsonType = MediaType
            .parse("application/json; charset=utf-8");
    public static final MediaType formDataType = MediaType
            .parse("multipart/form-data");

    public final static MediaType aacType = MediaType
            .parse("audio/aac");
    public static final MediaType mp4Type = MediaType
            .parse("video/mp4");

    /**
     * Evaluated when the class is initialised, so BaseApplication.getContext() must already return
     * a context by the first use of HttpHelper.
     */
    public static String cacheDir = Environment.getExternalStorageDirectory()
            + "/Android/data/" + BaseApplication.getContext().getPackageName() + "/okhttpCache";

    public static void addHeaders(Request.Builder request,
                                  Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Entries with null values are skipped; addHeader appends, so earlier headers with
                // the same name are kept.
                if (entry.getValue() == null) {

                } else {
                    request.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    public static void addBody(Request.Builder requestBuilder,
                               Map<String, ?> params) {
        if (params != null) {
            // One binary value is enough to send every parameter as a multipart part.
            if (containsBinary(params)) {
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    Object value = entry.getValue();
                    if (value == null) {

                    } else if (value instanceof File) {
                        String key = entry.getKey();
                        File file = (File) value;
                        builder.addFormDataPart(key, file.getName(),
                                RequestBody.create(mediaTypeOf(file), file));
                    } else if (value instanceof byte[]) {
                        // A byte array has no name of its own, so the map key doubles as the
                        // part's file name.
                        String fileName = entry.getKey();
                        builder.addFormDataPart(entry.getKey(), fileName,
                                new ByteArrayBody(value));

                    } else if (value instanceof InputStream) {
                        String fileName = entry.getKey();
                        builder.addFormDataPart(entry.getKey(), fileName,
                                new InputStreamBody(value));
                    } else {
                        // Any other value must be a String, or the cast throws ClassCastException.
                        builder.addFormDataPart(entry.getKey(), (String) value);
                    }
                }
                requestBuilder.post(builder.build());
            } else {
                FormBody.Builder builder = new FormBody.Builder();
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    Object value = entry.getValue();
                    // Null values are dropped from the form.
                    if (value == null) {

                    } else {
                        builder.add(entry.getKey(), (String) value);
                    }

                }
                requestBuilder.post(builder.build());
            }
        }
    }

    /**
     * Returns at the first binary value; null values never match instanceof.
     */
    public static boolean containsBinary(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> p : params.entrySet()) {
                Object value = p.getValue();
                if (value instanceof File || value instanceof byte[]
                        || value instanceof InputStream) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches the extension case-insensitively: "clip.MP4" gives mp4Type, "photo.jpeg" gives
     * jpegType, a name with no extension such as "data" falls to formDataType, and a null file
     * gives markdownType.
     */
    static MediaType mediaTypeOf(File file) {
        if (file != null) {
            if ("aac".equalsIgnoreCase(getExtension(file))) {
                return aacType;
            } else if ("mp4".equalsIgnoreCase(getExtension(file))) {
                return mp4Type;
            }
            if ("jpg".equalsIgnoreCase(getExtension(file))
                    || "jpeg".equalsIgnoreCase(getExtension(file))) {
                return jpegType;
            } else if ("png".equalsIgnoreCase(getExtension(file))) {
                return pngType;
            } else {
                return formDataType;
            }
        } else {
            return markdownType;
        }
    }

    public static OkHttpClient createClient(Interceptor interceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // As a network interceptor it sees each network-level request, including those made for
        // redirects and retries.
        builder.addNetworkInterceptor(interceptor);
        builder
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS);
        return builder.build();
    }

    private static String getExtension(File file) {
        if (file != null) {
            String str = file.getName();
            if (str != null && str.length() > 0) {
                // Takes only the text after the last dot: "a.b.png" gives "png", ".png" gives
                // "png", and "name." gives "" because the dot is the final character.
                int index = str.lastIndexOf('.');
                if (index >= 0 && index < str.length() - 1) {
                    return str.substring(index + 1);
                }
            }
            return "";
        }
        return "";
    }

}
