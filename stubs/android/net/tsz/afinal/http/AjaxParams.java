// Stand-in for the afinal library (net.tsz.afinal): request parameters, strings or streams, in the order put.
package net.tsz.afinal.http;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only String and InputStream values can be put here; afinal's AjaxParams also takes File values
 * and a file name for a stream.
 */
public class AjaxParams {

    private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, InputStream value) {
        params.put(key, value);
    }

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
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() instanceof String) {
                    sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
