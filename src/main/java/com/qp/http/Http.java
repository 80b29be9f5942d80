/*
 * Builds the query strings that HttpGetStringAsyn appends after '?'.
 */
package com.qp.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class Http {

    /**
     * @return k1=v1&k2=v2, the values URL-encoded; a null value is left out
     */
    public static String map2url(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // For example, {user_id=null, zone_id=7} gives zone_id=7, which is how requests sent
            // before login go out without user_id.
            if (entry.getValue() == null) {
                continue;
            }
            // '&' goes only between kept pairs, so there is no leading or doubled separator. Pair
            // order is the map's iteration order, which a HashMap leaves unspecified.
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                // Keys go in as they are; only values are encoded, with spaces as +.
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        // An empty map, or one holding only null values, gives an empty string.
        return sb.toString();
    }
}
