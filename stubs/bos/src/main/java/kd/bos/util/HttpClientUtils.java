// Stand-in for the host platform's HTTP client: real requests with java.net.HttpURLConnection.
package kd.bos.util;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import kd.bos.exception.KDException;

public class HttpClientUtils {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private HttpClientUtils() {
    }

    public static String get(String url, Map<String, Object> params) {
        return get(url, null, params, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    public static String get(String url, Map<String, String> headers, Map<String, Object> params) {
        return get(url, headers, params, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    /** GET with the params as query string; an I/O failure is thrown as KDException. */
    public static String get(String url, Map<String, String> headers, Map<String, Object> params, int connectTimeout, int readTimeout) {
        StringBuilder full = new StringBuilder(url);
        try {
            for (Map.Entry<String, Object> e : params == null ? Collections.<String, Object>emptyMap().entrySet() : params.entrySet()) {
                full.append(full.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            return send("GET", full.toString(), headers, null, connectTimeout, readTimeout);
        } catch (IOException e) {
            throw new KDException("GET " + url + " failed: " + e.getMessage(), e);
        }
    }

    public static String postAppJson(String url, Map<String, String> headers, Map<String, Object> body) throws IOException {
        return postAppJson(url, headers, body, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    public static String postAppJson(String url, Map<String, String> headers, Map<String, Object> body, int connectTimeout, int readTimeout)
        throws IOException {
        return send("POST", url, headers, JSON.toJSONString(body), connectTimeout, readTimeout);
    }

    /** Sends the request; a reply with an error status is returned when it is JSON, else thrown. */
    private static String send(String method, String url, Map<String, String> headers, String json, int connectTimeout, int readTimeout)
        throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (json != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            String reply = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
            if (code >= 400 && !reply.trim().startsWith("{")) {
                throw new IOException("HTTP " + code + " from " + url + ": " + reply);
            }
            return reply;
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = is.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
