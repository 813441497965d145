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
    JSONArray getSchemeList(Long orgId, String subServiceId);

    /**
     * 查询筛选项列表
     * 
     * @param fmodeltypeid 模型id
     * @param needFilterItem 是否需要筛选项
     * */
    JSONObject getFilterItem(Long orgId, String subServiceId, String fmodeltypeid, boolean needFilterItem);

    /**
     * 查询年度销售趋势
     */
    JSONObject getYearTrend(Long orgId, FilterItemQuery query);

    /**
     * 按月查询销售趋势预测结果
     */
    JSONObject getLastTrend(Long orgId, FilterItemQuery query);

    /**
     * 查询详细的预测结果明细列表
     */
    BaseResult getLastDetailList(Long orgId, FilterItemQuery query);

    /**
     * 查询异常的预测结果明细列表
     */
    BaseResult getLastDetailOutlierList(Long orgId, FilterItemQuery query);

    /**
     * 查询预测结果明细列表的汇总
     */
    BaseResult getLastDetailListSummary(Long orgId, FilterItemQuery query);

    /**
     * 查询方案中某维度的筛选项
     */
    JSONObject getFilterItemValueLevel(Long orgId, String subServiceId, String fmodeltypeid, int page, int pageSize, String labelId,
        String search, List<FilterItemValuesDTO> filterItemValuesDTOList);

    /**
     * 查询影响因素
     */
    JSONObject getInfluenceFactor(Long orgId, FilterItemQuery query, String parentId);

    /**
     * 查询指定方案的算法错误信息
     */
    JSONArray getAlgorithmError(Long orgId, FilterItemQuery query);

}
