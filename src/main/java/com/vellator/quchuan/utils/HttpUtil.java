/*
 * A blocking HTTP client. get and post form-encode a parameter map and append the app path to the
 * server root. They pass the URL and an optional body to request, which sends the hashId cookie
 * when one is set and returns the response text. A non-null body makes the call a POST. Failures
 * are logged and come back as null instead of exceptions.
 */
package com.vellator.quchuan.utils;

import com.vellator.quchuan.QcAppliction;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {

    // 服务器地址：系统属性 qc.server，默认为线上地址
    public static String root() {
        // Read on every call, so setting the property later changes the server for the requests
        // that follow.
        return System.getProperty("qc.server", "http://203.0.113.10/qc-core/");
    }

    public static String get(String app, HashMap<String, String> maps) {
        String query = params(maps);
        // No "?" is added when the map is empty or every entry was skipped.
        return request(root() + app + (query.length() > 0 ? "?" + query : ""), null);
    }

    public static String post(String app, HashMap<String, String> maps) {
        return request(root() + app, params(maps));
    }

    private static String params(HashMap<String, String> maps) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : maps.entrySet()) {
                // An entry with an empty key or a null value is left out: {a="1", b=null} gives
                // "a=1"; URLEncoder turns spaces into "+", so "a b" becomes "a+b".
                if (e.getKey().length() == 0 || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not expected to run.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    // 返回响应内容，网络错误时返回 null
    private static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // When QcAppliction.hashId is non-null it is sent as the hashId cookie on every
            // request.
            if (QcAppliction.hashId != null) {
                conn.setRequestProperty("Cookie", "hashId=" + QcAppliction.hashId);
            }
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // For status 400 and above the error stream is read, so the server's error body is
            // still returned; getErrorStream may be null, which gives null.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            MyLog.i("HttpUtil", url + " : " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
