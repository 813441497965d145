/*
 * Models a service reply as a code, English and Chinese descriptions, and an untyped data payload.
 * Callers read data through the getDataAs methods, which return it unchanged when it already has
 * the wanted form and otherwise convert it through JSON text. Those methods are excluded from
 * serialization, and toJSONObject builds the four keys by hand.
 */
package kd.ai.ids.core.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * IDS 服务端的返回：{"errcode":..,"description":..,"descriptionCn":..,"data":..}
 */
public class BaseResult {

    // 错误码：与服务端保持一致
    public static final int SUCCESS = 0;
    public static final int FAIL = 500;
    public static final int SERVICE_UNAVAILABLE = 503;
    public static final int NO_PERMISSION = 403;
    public static final int INVALID_ACCESS_TOKEN = 401;

    /**
     * Boxed, so a result built with the no-argument constructor has a null code, not SUCCESS.
     */
    private Integer errcode;
    private String description;
    private String descriptionCn;
    private Object data;

    public BaseResult() {
    }

    public BaseResult(int errcode) {
        this.errcode = errcode;
    }

    /**
     * The code is set to FAIL, so fail("x", "y") gives errcode 500 with null data.
     */
    public static BaseResult fail(String description, String descriptionCn) {
        BaseResult result = new BaseResult(FAIL);
        result.setDescription(description);
        result.setDescriptionCn(descriptionCn);
        return result;
    }

    public Integer getErrcode() {
        return errcode;
    }

    public void setErrcode(Integer errcode) {
        this.errcode = errcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionCn() {
        return descriptionCn;
    }

    public void setDescriptionCn(String descriptionCn) {
        this.descriptionCn = descriptionCn;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * data 作为 JSON 对象；data 为 null 时为 null
     */
    @JSONField(serialize = false)
    public JSONObject getDataAsJSONObject() {
        if (data == null || data instanceof JSONObject) {
            return (JSONObject) data;
        }
        // Other types make a round trip through JSON text, so a Map payload comes back as a new
        // JSONObject and edits to it do not reach data; a String payload is parsed directly.
        return JSON.parseObject(getDataAsJSONString());
    }

    /**
     * data 作为 JSON 数组；data 为 null 时为 null
     */
    @JSONField(serialize = false)
    public JSONArray getDataAsJSONArray() {
        if (data == null || data instanceof JSONArray) {
            return (JSONArray) data;
        }
        // Same round trip for arrays; a String payload is parsed as array text.
        return JSON.parseArray(getDataAsJSONString());
    }

    /**
     * data 的 JSON 文本；data 本身是字符串时原样返回
     */
    @JSONField(serialize = false)
    public String getDataAsJSONString() {
        // A string is returned as is rather than quoted, which lets the two methods above parse
        // string data directly as JSON.
        if (data == null || data instanceof String) {
            return (String) data;
        }
        return JSON.toJSONString(data);
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        jo.put("errcode", errcode);
        jo.put("description", description);
        jo.put("descriptionCn", descriptionCn);
        // The data object itself is put, not a copy, so later changes to it show in the returned
        // object.
        jo.put("data", data);
        return jo;
    }
}
