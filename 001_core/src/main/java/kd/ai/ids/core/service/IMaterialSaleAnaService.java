package kd.ai.ids.core.service;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 物料销售分析
 */
public interface IMaterialSaleAnaService {
    /**
     * 分析维度取值（分页）：{records: [{id, number, name}], total}
     */
    JSONObject getFilterItemValueLevel(Long orgId, String subServiceId, String fschemeNumber, int current, int limit,
                                       String fdimtype, String search, List<String> fdim1levelList);
}
