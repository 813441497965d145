/*
 * Null and empty handling for lists and JSON arrays, plus stack trace text.
 */
package kd.ai.ids.core.utils;

import com.alibaba.fastjson.JSONArray;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用工具
 */
public class CommonUtil {

    private CommonUtil() {
    }

    /**
     * 异常的完整堆栈文本
     */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        // Autoflush is on, so the trace is in the writer by the time toString runs.
        t.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }

    public static JSONArray emptyIfNull(JSONArray array) {
        return array == null ? new JSONArray() : array;
    }

    /**
     * Gives a new mutable list each time, so adding to it never touches a shared instance.
     */
    public static <T> List<T> emptyIfNull(List<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    public static JSONArray nullIfEmpty(JSONArray array) {
        return array == null || array.isEmpty() ? null : array;
    }
}
