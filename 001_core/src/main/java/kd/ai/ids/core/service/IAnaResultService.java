package kd.ai.ids.core.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ai.ids.core.query.data.FilterItemQuery;
import kd.ai.ids.core.query.data.FilterItemValuesDTO;
import kd.ai.ids.core.response.BaseResult;

/**
 * 分析结果
 */
public interface IAnaResultService {

    /**
     * 查询分析方案列表
     */
    JSONArray getSchemeList(Long accountId, String appId);

    /**
     * 查询筛选项列表
     * 
     * @param itemKey 筛选项标识
     * @param searchable 是否可以被搜索
     * */
    JSONObject getFilterItem(Long accountId, String appId, String itemKey, boolean searchable);

    /**
     * 查询年度销售趋势
     */
    JSONObject getYearTrend(Long accountId, FilterItemQuery query);

    /**
     * 按月查询销售趋势预测结果
     */
    JSONObject getLastTrend(Long accountId, FilterItemQuery query);

    /**
     * 查询详细的预测结果明细列表
     */
    BaseResult getLastDetailList(Long accountId, FilterItemQuery query);

    /**
     * 查询异常的预测结果明细列表
     */
    BaseResult getLastDetailOutlierList(Long accountId, FilterItemQuery query);

    /**
     * 查询预测结果明细列表的汇总
     */
    BaseResult getLastDetailListSummary(Long accountId, FilterItemQuery query);

    /**
     * 查询方案中某维度的筛选项
     */
    JSONObject getFilterItemValueLevel(Long accountId, String appId, String schemeId, int level, int relatedToLast, String itemKey,
        String parentItemValue, List<FilterItemValuesDTO> filterItems);

    /**
     * 查询影响因素
     */
    JSONObject getInfluenceFactor(Long accountId, FilterItemQuery query, String schemeId);

    /**
     * 查询指定方案的算法错误信息
     */
    JSONArray getAlgorithmError(Long accountId, FilterItemQuery query);

}
