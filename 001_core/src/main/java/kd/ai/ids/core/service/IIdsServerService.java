package kd.ai.ids.core.service;

import com.alibaba.fastjson.JSONObject;

import kd.ai.ids.core.response.BaseResult;

/**
 * Both overloads return the result wrapper instead of raw JSON, so callers check errcode
 * themselves. Which userId the server call is made under is passed in each time.
 */
public interface IIdsServerService {
    
    /**
     * 和服务端交互
     * @param orgId 组织id
     * @param url 地址
     * @param requestParams 参数
     * @return 结果
     */
    BaseResult getBaseResultByPost(Long orgId, String url, JSONObject requestParams);
    
    /**
     * 和服务端交互
     * @param orgId 组织id
     * @param url 地址
     * @param requestParams 参数
     * @param timeOut 时间
     * @return 结果
     */
    BaseResult getBaseResultByPost(Long orgId, String url, JSONObject requestParams, int timeOut);
    
}
