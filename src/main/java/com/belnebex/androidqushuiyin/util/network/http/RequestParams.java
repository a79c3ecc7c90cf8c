/*
 * Holds request parameters in insertion order and turns them into a form-urlencoded string, which
 * HttpManager uses both as a GET query and as a POST body.
 */
package com.belnebex.androidqushuiyin.util.network.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按加入顺序保存
 */
public class RequestParams {

    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A null key is dropped. A repeated key replaces the value but keeps its first position,
        // and a null value is encoded as empty text.
        if (key != null) {
            params.put(key, value);
        }
    }

    public void put(String key, Object value) {
        // Non-text values go through String.valueOf, so put("n", 3) sends n=3.
        put(key, String.valueOf(value));
    }

    /**
     * key=value&key2=value2，UTF-8 URL 编码
     */
    public String toEncodedString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder writes a space as + and reserved characters as %XX, so "a b" becomes
                // "a+b".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 always exists
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
