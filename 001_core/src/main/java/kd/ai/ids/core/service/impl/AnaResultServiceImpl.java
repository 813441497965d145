/*
 * Wraps the analysis-result queries sent to the IDS server. Each method builds a JSON parameter
 * object and posts it with the caller's orgId to a fixed path, using the IIdsServerService
 * obtained from Services, then unwraps the reply. Most methods return the data as a JSONArray or
 * JSONObject only when errcode equals BaseResult.SUCCESS and data is non-null, and return null
 * otherwise, so a server error and a missing result look the same to the caller. The three
 * detail-list methods hand back the BaseResult itself so the caller can read the error code. No
 * state is kept between calls, and the methods may be called in any order.
 */
package kd.ai.ids.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Objects;

import kd.ai.ids.core.query.data.FilterItemQuery;
import kd.ai.ids.core.query.data.FilterItemValuesDTO;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.service.IAnaResultService;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.Services;
import kd.bos.util.StringUtils;

/**
 * 分析结果数据
 */
public class AnaResultServiceImpl implements IAnaResultService {


    /**
     * Sends only subServiceId, so the scheme list is scoped by that id plus the orgId passed to
     * the post.
     */
    @Override
    public JSONArray getSchemeList(Long orgId, String subServiceId) {
        // 准备请求参数
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("subServiceId", subServiceId);

        // 请求方案列表
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId,
                "/ids/data/mod/scheme/select/list",
                paramsJo);
        // Objects.equals makes a null errcode or null SUCCESS simply fail the test instead of
        // throwing, and the null-data check keeps the array conversion from running on an empty
        // payload.
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                && baseResult.getData() != null) {
            return baseResult.getDataAsJSONArray();
        }
        return null;
    }

    /**
     * needFilterItem is forwarded as a JSON boolean, and fmodeltypeid is sent under exactly that
     * key.
     */
    @Override
    public JSONObject getFilterItem(Long orgId, String subServiceId, String fmodeltypeid,
                                    boolean needFilterItem) {
        // 准备请求参数
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("subServiceId", subServiceId);
        paramsJo.put("fmodeltypeid", fmodeltypeid);
        paramsJo.put("needFilterItem", needFilterItem);

        // 请求筛选项
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId,
                "/ids/data/anaresults/filter/item",
                paramsJo);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                && baseResult.getData() != null) {
            return baseResult.getDataAsJSONObject();
        }
        return null;
    }

    /**
     * page is sent as "current" and pageSize as "size". For example, page 2 with pageSize 20 posts
     * current=2 and size=20, and this method does not convert page numbers to offsets.
     */
    @Override
    public JSONObject getFilterItemValueLevel(Long orgId, String subServiceId, String fmodeltypeid, int page, int pageSize,
                                              String labelId, String search, List<FilterItemValuesDTO> filterItemValuesDTOList) {
        // 准备请求参数
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("subServiceId", subServiceId);
        paramsJo.put("fmodeltypeid", fmodeltypeid);
        paramsJo.put("current", page);
        paramsJo.put("size", pageSize);
        paramsJo.put("labelId", labelId);
        // When search is null or empty the key is left out entirely rather than sent blank.
        if (StringUtils.isNotEmpty(search)) {
            paramsJo.put("search", search);
        }
        // A null or empty filter list also leaves the key out, so only a list with at least one
        // entry narrows the levels.
        if (filterItemValuesDTOList != null && !filterItemValuesDTOList.isEmpty()) {
            // The list is stored as the Java list object, not as a pre-built JSON array.
            paramsJo.put("filterItemValuesDTOList", filterItemValuesDTOList);
        }
        // This flag is fixed to false on every call, whatever the inputs.
        paramsJo.put("nameAssemblyNumber", false);
        // 请求筛选项值层级
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId,
                "/ids/data/anaresults/filter/item/value/level",
                paramsJo);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                && baseResult.getData() != null) {
            return baseResult.getDataAsJSONObject();
        }
        return null;
    }

    /**
     * Round-tripping the query through a JSON string turns its bean properties into top-level
     * keys. By fastjson's default, properties that are null are left out.
     */
    @Override
    public JSONObject getYearTrend(Long orgId, FilterItemQuery filterItemQuery) {
        // 准备请求参数
        JSONObject paramsJo = JSON.parseObject(JSON.toJSONString(filterItemQuery));

        // 请求年度趋势
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId,
                "/ids/data/anaresults/year/trend",
                paramsJo);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                && baseResult.getData() != null) {
            return baseResult.getDataAsJSONObject();
        }
        return null;
    }

    @Override
    public JSONObject getLastTrend(Long orgId, FilterItemQuery filterItemQuery) {
        // 准备请求参数
        JSONObject paramsJo = JSON.parseObject(JSON.toJSONString(filterItemQuery));

        // 请求最近趋势
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId,
                "/ids/data/anaresults/last/trend",
                paramsJo);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                && baseResult.getData() != null) {
            return baseResult.getDataAsJSONObject();
        }
        return null;
    }

    /**
     * parentId is added after the conversion, so it replaces any parentId property the query
     * object carried.
     */
    @Override
    public JSONObject getInfluenceFactor(Long orgId, FilterItemQuery filterItemQuery,
                                         String parentId) {
        // 准备请求参数
        JSONObject paramsJo = JSON.parseObject(JSON.toJSONString(filterItemQuery));
        paramsJo.put("parentId", parentId);

        // 请求影响因素
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId,
                "/ids/data/anaresults/sf/influence/factor",
                paramsJo);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                && baseResult.getData() != null) {
            return baseResult.getDataAsJSONObject();
        }
        return null;
    }

    /**
     * Unlike the trend methods, the error data is returned as an array.
     */
    @Override
    public JSONArray getAlgorithmError(Long orgId, FilterItemQuery filterItemQuery) {
        // 准备请求参数
        JSONObject paramsJo = JSON.parseObject(JSON.toJSONString(filterItemQuery));

        // 请求算法误差
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId,
                "/ids/data/anaresults/sf/algorithm/error",
                paramsJo);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                && baseResult.getData() != null) {
            return baseResult.getDataAsJSONArray();
        }
        return null;
    }

    /**
     * Returns the raw BaseResult without checking errcode, so a failed call reaches the caller
     * as-is.
     */
    @Override
    public BaseResult getLastDetailList(Long orgId, FilterItemQuery filterItemQuery) {
        // 准备请求参数
        JSONObject paramsJo = JSON.parseObject(JSON.toJSONString(filterItemQuery));

        // 请求最近明细列表
        return Services.get(IIdsServerService.class).getBaseResultByPost(orgId,
                "/ids/data/anaresults/last/detail/list",
                paramsJo);


    }


    /**
     * Same raw pass-through as the detail list, but on the outlier page path.
     */
    @Override
    public BaseResult getLastDetailOutlierList(Long orgId, FilterItemQuery filterItemQuery) {
        // 准备请求参数
        JSONObject paramsJo = JSON.parseObject(JSON.toJSONString(filterItemQuery));

        // 请求异常检测结果分页列表
        return Services.get(IIdsServerService.class).getBaseResultByPost(orgId,
                "/ids/data/anaresults/last/detail/outlier/list",
                paramsJo);


    }

    /**
     * Summary of the same detail list, also returned unchecked.
     */
    @Override
    public BaseResult getLastDetailListSummary(Long orgId, FilterItemQuery filterItemQuery) {
        // 准备请求参数
        JSONObject paramsJo = JSON.parseObject(JSON.toJSONString(filterItemQuery));

        // 请求最近明细列表汇总
        return Services.get(IIdsServerService.class).getBaseResultByPost(orgId,
                "/ids/data/anaresults/last/detail/list/summary",
                paramsJo);


    }

}
