package kd.ai.ids.core.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * JSON 工具
 */
public class JsonUtils {

    private JsonUtils() {
    }

    /**
     * 把 JSON 对象、Map、Bean 或 JSON 文本转为 JSONObject；null 为 null
     */
    public static JSONObject parseObj(Object o) {
        if (o == null || o instanceof JSONObject) {
            // A JSONObject is returned itself, not copied.
            return (JSONObject) o;
        }
        if (o instanceof String) {
            return JSON.parseObject((String) o);
        }
        // Maps and beans go through JSON text, so the result is a new object built from the bean's
        // getters.
        return JSON.parseObject(JSON.toJSONString(o));
    }
}
