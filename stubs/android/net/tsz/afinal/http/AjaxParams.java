// Stand-in for the afinal library (net.tsz.afinal): request parameters, plain strings or streams, kept in insertion order.
package net.tsz.afinal.http;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, InputStream value) {
        params.put(key, value);
    }

    /** All parameters, strings and streams, in the order they were put. */
    public Map<String, Object> getParams() {
        return params;
    }

    public boolean hasStreams() {
        for (Object value : params.values()) {
            if (value instanceof InputStream) {
                return true;
            }
        }
        return false;
    }

    /** The string parameters as key=value&key=value, URL-encoded in UTF-8. */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() instanceof InputStream) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode((String) entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getParamString();
    }
}
