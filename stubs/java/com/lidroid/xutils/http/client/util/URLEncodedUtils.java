// Stand-in for xUtils 2 (com.lidroid.xutils): splits a query string into decoded name/value pairs.
package com.lidroid.xutils.http.client.util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public final class URLEncodedUtils {

    private URLEncodedUtils() {
    }

    public static List<NameValuePair> parse(String query) {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        if (query == null || query.length() == 0) {
            return result;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? null : pair.substring(eq + 1);
            result.add(new BasicNameValuePair(decode(name), value == null ? null : decode(value)));
        }
        return result;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
