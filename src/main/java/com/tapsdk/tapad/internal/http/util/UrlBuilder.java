package com.tapsdk.tapad.internal.http.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class UrlBuilder {

    private UrlBuilder() {
    }

    /**
     * Appends params as a UTF-8 encoded query in the map's order, after "&" if url already has a
     * query; null or empty params give url unchanged.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // A url that already has a query, such as /items?x=0, gets &q=... instead of a second ?.
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Form encoding: "a b&c" becomes a+b%26c. A null key or value throws
                // NullPointerException.
                builder.append(separator)
                        .append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this does not occur.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
