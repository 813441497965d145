/*
 * Thin wrappers over the platform's HttpClientUtils for GET requests and JSON POSTs. The shorter
 * overloads pass null for the omitted header or parameter map, and no exception is caught here.
 */
package kd.ai.ids.core.utils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.HttpClientUtils;

public class HttpUtils {
    private static final Log log = LogFactory.getLog(HttpUtils.class);

    private HttpUtils() {
    }

    public static String doGet(String url) {
        return doGet(url, null);
    }

    public static String doGet(String url, Map<String, Object> paramsMap) {
        return HttpClientUtils.get(url, paramsMap);
    }

    public static String doGet(String url, Map<String, String> headerMap, Map<String, Object> paramsMap) {
        return HttpClientUtils.get(url, headerMap, paramsMap);
    }

    public static String doGet(String url, Map<String, String> headerMap, Map<String, Object> paramsMap, int connectionTimeout, int readTimeout) {
        return HttpClientUtils.get(url, headerMap, paramsMap, connectionTimeout, readTimeout);
    }

    public static String doPostJson(String url, String json) throws Exception {
        return doPostJson(url, json, null);
    }

    public static String doPostJson(String url, String json, Map<String, String> headerMap) throws Exception {
        // The body string is parsed into a JSON object first, so malformed JSON fails before any
        // request is sent.
        return HttpClientUtils.postAppJson(url, headerMap, JSON.parseObject(json));
    }

    public static String doPostJson(String url, String json, Map<String, String> headerMap, int connectionTimeout, int readTimeout) throws Exception {
        long begin = System.currentTimeMillis();
        try {
            return HttpClientUtils.postAppJson(url, headerMap, JSON.parseObject(json), connectionTimeout, readTimeout);
        } finally {
            // Runs in finally, so the elapsed milliseconds are logged whether the request returns
            // or throws.
            log.info("{} cost:{}", url, (System.currentTimeMillis() - begin));
        }
    }

}
