/*
 * Fetches analysis reports from the IDS server: the list for a sub-service, and one report's
 * content by id. Both methods post a small JSON body and return the response data only when the
 * call succeeds.
 */
package kd.ai.ids.core.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.service.IDataAnalysisService;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.Services;

/**
 * 数据分析报告；失败或无数据时返回 null
 */
public class DataAnalysisServiceImpl implements IDataAnalysisService {
    @Override
    public JSONArray getReportList(Long orgId, String subServiceId) {
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("subServiceId", subServiceId);
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/clientproxy/data/analysis/report/list", paramsJo);
        // Both the success errcode and non-null data are required, so a successful reply that
        // carries no data is treated like a failure.
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS) && baseResult.getData() != null) {
            return baseResult.getDataAsJSONArray();
        }
        return null;
    }

    @Override
    public JSONObject getReportDetail(Long orgId, String subServiceId, long reportId) {
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("subServiceId", subServiceId);
        // reportId travels as a JSON number next to subServiceId; the server's detail object is
        // returned as is.
        paramsJo.put("reportId", reportId);
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/clientproxy/data/analysis/report/detail", paramsJo);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS) && baseResult.getData() != null) {
            return baseResult.getDataAsJSONObject();
        }
        return null;
    }
}
