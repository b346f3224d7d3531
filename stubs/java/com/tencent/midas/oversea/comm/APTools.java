// Stand-in for the payment host's tools: URL encoding and a URL's query turned into a map.
package com.tencent.midas.oversea.comm;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class APTools {
    /** URL-encodes str (UTF-8) the given number of times. */
    public static String urlEncode(String str, int times) {
        String encoded = str;
        for (int i = 0; i < times; i++) {
            encoded = URLEncoder.encode(encoded, StandardCharsets.UTF_8);
        }
        return encoded;
    }

    /** The key=value pairs after the first '?' of url; a pair without '=' maps to "". */
    public static Map<String, String> url2Map(String url) {
        Map<String, String> map = new HashMap<String, String>();
        String query = url.substring(url.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }
}
