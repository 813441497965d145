package kd.ai.ids.core.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 数据分析报告
 */
public interface IDataAnalysisService {
    /**
     * 已上线的报告列表：[{id, title}]
     */
    JSONArray getReportList(Long orgId, String subServiceId);

    /**
     * 报告详情：{content}
     */
    JSONObject getReportDetail(Long orgId, String subServiceId, long reportId);
}
