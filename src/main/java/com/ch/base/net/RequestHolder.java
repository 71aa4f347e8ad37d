package com.ch.base.net;

import com.ch.base.net.annotation.ExcludeParam;
import com.ch.base.net.annotation.ExcludeSerialized;
import com.ch.base.net.annotation.TokenField;
import com.ch.base.net.params.BaseParam;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits one request's parameters into headers, path values and fields. The common fields of
 * BaseParam (client, versions, channel, device, location, time stamp and nonce) and the token travel
 * as headers named like the fields; a field named by a {placeholder} of the URL fills it; every
 * other non-null field is a request field (a query for GET and DELETE, the form body otherwise).
 */
public class RequestHolder {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");

    private final HashMap<String, String> headers = new HashMap<>();
    private final Map<String, String> pathValues = new HashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();

    public RequestHolder(String url, BaseParam param) {
        if (param != null) {
            param.timestamp = System.currentTimeMillis();
            param.nonce = UUID.randomUUID().toString().replace("-", "");
            addCommonHeaders(param);
            Map<String, Object> fields = new LinkedHashMap<>();
            collectFields(param.getClass(), param, fields);
            split(url, fields);
        }
    }

    public RequestHolder(String url, Map<String, ?> map) {
        addCommonHeaders(new BaseParam());
        if (map != null) {
            split(url, new LinkedHashMap<String, Object>(map));
        }
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /** The URL with its placeholders filled and the request fields appended as a query. */
    public String buildUrl(String url) {
        StringBuilder builder = new StringBuilder(fillPath(url));
        char separator = builder.indexOf("?") >= 0 ? '&' : '?';
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                builder.append(separator).append(encode(entry.getKey())).append('=').append(encode((String) value));
                separator = '&';
            }
        }
        return builder.toString();
    }

    /** The URL with its placeholders filled; a JSON request's fields travel in its body. */
    public String fillPath(String url) {
        StringBuffer filled = new StringBuffer();
        Matcher m = PLACEHOLDER.matcher(url);
        while (m.find()) {
            String value = pathValues.get(m.group(1));
            m.appendReplacement(filled, Matcher.quoteReplacement(value != null ? encode(value) : m.group()));
        }
        m.appendTail(filled);
        return filled.toString();
    }

    private void addCommonHeaders(BaseParam param) {
        putHeader("client", param.client);
        putHeader("cversion", param.cversion);
        putHeader("sversion", param.sversion);
        putHeader("channel", param.channel);
        putHeader("mid", param.mid);
        putHeader("uid", param.uid);
        putHeader("latitude", String.valueOf(param.latitude));
        putHeader("longitude", String.valueOf(param.longitude));
        putHeader("hcity", param.hcity);
        putHeader("hmodel", param.hmodel);
        putHeader("hos", param.hos);
        putHeader("timestamp", String.valueOf(param.timestamp));
        putHeader("nonce", param.nonce);
    }

    /** Header values must be ASCII: anything else goes URL-encoded. */
    private void putHeader(String name, String value) {
        if (value != null) {
            headers.put(name, value.matches("\\p{ASCII}*") ? value : encode(value));
        }
    }

    private void collectFields(Class<?> clazz, Object param, Map<String, Object> fields) {
        if (clazz == null || clazz == Object.class) {
            return;
        }
        collectFields(clazz.getSuperclass(), param, fields);
        for (Field f : clazz.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                    || f.isAnnotationPresent(ExcludeParam.class) || f.isAnnotationPresent(ExcludeSerialized.class)) {
                continue;
            }
            try {
                f.setAccessible(true);
                Object value = f.get(param);
                if (f.isAnnotationPresent(TokenField.class)) {
                    if (value != null) {
                        putHeader(f.getName(), String.valueOf(value));
                    }
                } else {
                    fields.put(f.getName(), value);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private void split(String url, Map<String, Object> fields) {
        if (url != null) {
            Matcher m = PLACEHOLDER.matcher(url);
            while (m.find()) {
                Object value = fields.remove(m.group(1));
                if (value != null) {
                    pathValues.put(m.group(1), String.valueOf(value));
                }
            }
        }
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (value instanceof File || value instanceof byte[] || value instanceof InputStream || value instanceof String) {
                params.put(entry.getKey(), value);
            } else if (value instanceof Number || value instanceof Boolean || value instanceof Character || value instanceof Enum) {
                params.put(entry.getKey(), String.valueOf(value));
            } else {
                params.put(entry.getKey(), new Gson().toJson(value));
            }
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
