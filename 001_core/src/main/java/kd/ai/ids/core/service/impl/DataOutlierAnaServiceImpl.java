/*
 * Forwards outlier-detection and adjustment requests to the IDS server through IIdsServerService,
 * posting with orgId to a fixed path per operation. The three read methods build their parameters
 * field by field. They return the data as a JSONObject only when errcode equals SUCCESS and data
 * is non-null, and null otherwise. The three mark-editing methods convert a query object into a
 * JSONObject and return the server's BaseResult unchanged, leaving error handling to the caller.
 * No state is kept between calls.
 */
package kd.ai.ids.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import kd.ai.ids.core.query.data.DeleteBatchMarkQuery;
import kd.ai.ids.core.query.data.DeleteMarkQuery;
import kd.ai.ids.core.query.data.SaveMarkQuery;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.service.IDataOutlierAnaService;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.Services;

/**
 * 异常检测和调整
 */
public class DataOutlierAnaServiceImpl implements IDataOutlierAnaService {


    /**
     * Keys go out exactly as written here (modeltypeId, fpredimentypeCode), so renaming one
     * changes what the server receives.
     */
    @Override
    public JSONObject getMaterialSaleTrend(Long orgId, String subServiceId, String modeltypeId,
                                           String fpredimentypeCode) {
        // 准备请求参数
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("subServiceId", subServiceId);
        paramsJo.put("modeltypeId", modeltypeId);
        paramsJo.put("fpredimentypeCode", fpredimentypeCode);

        // 请求物料销售趋势
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId,
                "/ids/data/material/sale/trend",
                paramsJo);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                && baseResult.getData() != null) {
            return baseResult.getDataAsJSONObject();
        }
        return null;
    }

    /**
     * current and size are the paging pair. fbiztime and listType are passed through as strings
     * without parsing or checks, so their format is whatever the caller supplies.
     */
    @Override
    public JSONObject getOutlierBillEntry(Long orgId, String subServiceId,
                                          String fpredimentypeCode, String fbiztime, int current,
                                          int size, String listType) {
        // 准备请求参数
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("subServiceId", subServiceId);
        paramsJo.put("fpredimentypeCode", fpredimentypeCode);
        paramsJo.put("fbiztime", fbiztime);
        paramsJo.put("current", current);
        paramsJo.put("size", size);
        paramsJo.put("listType", listType);

        // 请求异常单据分录
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId,
                "/ids/data/outlier/bill/entry",
                paramsJo);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                && baseResult.getData() != null) {
            return baseResult.getDataAsJSONObject();
        }
        return null;
    }

    /**
     * Uses the same three identifiers as the sale trend, posted to the mark-date path, with the
     * same null-on-failure result.
     */
    @Override
    public JSONObject getOutlierMarkDate(Long orgId, String subServiceId,
                                         String fpredimentypeCode, String modeltypeId) {
        // 准备请求参数
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("subServiceId", subServiceId);
        paramsJo.put("fpredimentypeCode", fpredimentypeCode);
        paramsJo.put("modeltypeId", modeltypeId);

        // 请求异常标记日期
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId,
                "/ids/data/outlier/mark/date",
                paramsJo);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                && baseResult.getData() != null) {
            return baseResult.getDataAsJSONObject();
        }
        return null;
    }

    /**
     * The query is round-tripped through JSON so its properties become keys; by fastjson's
     * default, properties that are null are dropped.
     */
    @Override
    public BaseResult saveMark(Long orgId, SaveMarkQuery saveMarkQuery) {
        JSONObject paramsJo = JSONObject.parseObject(JSON.toJSONString(saveMarkQuery));
        return Services.get(IIdsServerService.class)
                .getBaseResultByPost(orgId, "/ids/data/outlier/tag/mark/save", paramsJo);
    }

    /**
     * Single-mark deletion uses the same conversion, and the BaseResult is returned unchecked.
     */
    @Override
    public BaseResult deleteMark(Long orgId, DeleteMarkQuery deleteMarkQuery) {
        JSONObject paramsJo = JSONObject.parseObject(JSON.toJSONString(deleteMarkQuery));
        return Services.get(IIdsServerService.class)
                .getBaseResultByPost(orgId, "/ids/data/outlier/tag/mark/delete", paramsJo);
    }

    /**
     * Batch deletion posts to its own path, and its reply is also returned unchecked.
     */
    @Override
    public BaseResult deleteBatchMark(Long orgId, DeleteBatchMarkQuery deleteBatchMarkQuery) {
        JSONObject paramsJo = JSONObject.parseObject(JSON.toJSONString(deleteBatchMarkQuery));
        return Services.get(IIdsServerService.class)
                .getBaseResultByPost(orgId, "/ids/data/outlier/tag/mark/detete/batch", paramsJo);
    }
}
