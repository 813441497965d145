package kd.ai.ids.core.service;

import com.alibaba.fastjson.JSONObject;

import kd.ai.ids.core.query.data.DeleteBatchMarkQuery;
import kd.ai.ids.core.query.data.DeleteMarkQuery;
import kd.ai.ids.core.query.data.SaveMarkQuery;
import kd.ai.ids.core.response.BaseResult;

/**
 * 获取业务组件中的异常分析
 */
public interface IDataOutlierAnaService {
    /**
     * 物料异常分析
     */
    JSONObject getMaterialSaleTrend(Long orgId, String subServiceId, String modeltypeId, String fpredimentypeCode);

    /**
     * 获取异常分析的基础数据
     */
    JSONObject getOutlierBillEntry(Long orgId, String subServiceId, String fpredimentypeCode, String fbiztime, int current, int size,
        String listType);

    /**
     * 获取异常日期
     */
    JSONObject getOutlierMarkDate(Long orgId, String subServiceId, String fpredimentypeCode, String modeltypeId);

    /**
     * 保存异常标志
     */
    BaseResult saveMark(Long orgId, SaveMarkQuery query);

    /**
     * 删除异常标志
     */
    BaseResult deleteMark(Long orgId, DeleteMarkQuery query);

    /**
     * 根据日期删除异常标志
     */
    BaseResult deleteBatchMark(Long orgId, DeleteBatchMarkQuery query);
}
