/*
 * Serves the prediction-detail list from the last detail query result held in a
 * ModelAnalysisContext, which must be set through setCtx before the list asks for data. getResult
 * extracts data.result only from a successful result. getData turns one page of its records into
 * rows of the predict-details entity and stores that page's raw records back in the context, and
 * getRealCount reports the server's total.
 */
package kd.ai.ids.plugin.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.response.BaseResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;

/**
 * 预测明细列表的数据提供器：行取自上下文中最近一次明细查询的结果，不查实体表。
 * 行主键为该行在当前页中的序号（Long），与 ctx.getBillDataList() 的下标一致。
 */
public class ModelAnalysisLastDetailDataProvider extends ListDataProvider {

    private static final Log log = LogFactory.getLog(ModelAnalysisLastDetailDataProvider.class);

    private ModelAnalysisContext ctx;

    public ModelAnalysisLastDetailDataProvider setCtx(ModelAnalysisContext ctx) {
        this.ctx = ctx;
        return this;
    }

    /**
     * 查询不带 size，服务端返回全部行；按 start/limit 截取当前页，行主键为页内序号
     */
    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(AppConstants.FORMID_IDS_PREDICT_DETAILS);
        DynamicObjectCollection rows = new DynamicObjectCollection(entityType, null);
        JSONObject resultJo = getResult();
        JSONArray recordsJa = resultJo == null ? null : resultJo.getJSONArray("records");
        if (recordsJa == null) {
            return rows;
        }
        // Clamps the page to the records present: with 25 records, start 20 and limit 10 give end
        // 25, so indexes 20 to 24 become rows; a start at or past the size yields an empty page.
        int end = Math.min(recordsJa.size(), start + limit);
        List<JSONObject> dataList = new ArrayList<>();
        for (int i = start; i < end; i++) {
            JSONObject record = recordsJa.getJSONObject(i);
            dataList.add(record);
            DynamicObject row = new DynamicObject(entityType);
            // 列标识为小写的字段 id
            for (Map.Entry<String, Object> entry : record.entrySet()) {
                row.set(entry.getKey().toLowerCase(), entry.getValue());
            }
            // Set after the copy loop, so a record field named id cannot replace the page-local
            // key; the first row of each page gets 0, matching its index in the list stored in the
            // context.
            row.set("id", Long.valueOf(i - start));
            rows.add(row);
        }
        // Replaced on every page load, so row keys index only the page currently shown.
        ctx.setBillDataList(dataList);
        log.info("predict detail rows: {}", rows.size());
        return rows;
    }

    @Override
    public int getRealCount() {
        JSONObject resultJo = getResult();
        // Zero when there is no successful result; fastjson's getIntValue also gives 0 when total
        // is absent.
        return resultJo == null ? 0 : resultJo.getIntValue("total");
    }

    /**
     * 成功结果中的 data.result；失败或无结果时为 null
     */
    private JSONObject getResult() {
        BaseResult baseResult = ctx.getCurLastDetailBaseResult();
        if (baseResult == null || !Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                || baseResult.getData() == null) {
            return null;
        }
        return baseResult.getDataAsJSONObject().getJSONObject("result");
    }
}
