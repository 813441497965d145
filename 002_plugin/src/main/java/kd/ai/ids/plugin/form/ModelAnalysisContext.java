/*
 * Keeps a page's analysis state in an IdsPageCache under fixed string keys; every accessor reads
 * or writes that cache. Strings are stored as given. Lists go in through put and come back through
 * getAsList. FilterItemQuery and BaseResult are written as fastjson JSON text and read back with
 * getAsObject. The list setters skip null or empty input, leaving any earlier value in place.
 */
package kd.ai.ids.plugin.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ai.ids.core.cache.IdsPageCache;
import kd.ai.ids.core.query.data.FilterItemQuery;
import kd.ai.ids.core.response.BaseResult;

/**
 * 模型分析上下文类。
 **/
public class ModelAnalysisContext {
    /**
     * 明细数据缓存key。
     */
    private static final String KEY_CACHE_PREDICT_DETAIL_DATA_LIST = "predictdetaildata";
    /**
     * 明细字段列表缓存key。
     */
    private static final String KEY_CACHE_PREDICT_DETAIL_FIELD_LIST = "predictdetailfieldlist";
    /**
     * 预测维度过滤条件缓存key。
     */
    private static final String KEY_CACHE_PREDIMENTTYPE_FILTER_LABEL_ID_LIST = "predimenttypeFilterLabelIdList";
    /**
     * 当前模型缓存key。
     */
    private static final String KEY_CACHE_CURRENT_FMODELTYPEID = "currentFmodeltypeid";
    /**
     * 当前预测维度缓存key。
     */
    private static final String KEY_CACHE_CURRENT_FPREVALUETYPE = "currentFprevaluetype";
    /**
     * 当前预测周期缓存key。
     */
    private static final String KEY_CACHE_CURRENT_FPRETIMETYPE = "currentFpretimetype";

    /**
     * 当前过滤条件Dto。
     */
    private static final String KEY_CACHE_CURRENT_FILTER_ITEM_QUERY = "currentFilterItemQuery";

    /**
     * 默认过滤条件Dto。
     */
    private static final String KEY_CACHE_DEFAULT_FILTER_ITEM_QUERY = "defaultFilterItemQuery";
    /**
     * 当前最近模型详情结果。
     */
    private static final String KEY_CACHE_CURRENT_LAST_DETAIL_BASE_RESULT = "currentLastDetailBaseResult";

    /**
     * 当前预测趋势数据。
     */
    private static final String KEY_CURRENT_ANA_YEAR_TREND_DATA = "CurrentAnaYearTrendData";
    /**
     * 当前预测对比数据。
     */
    private static final String KEY_CURRENT_ANA_LAST_TREND_DATA = "CurrentAnaLastTrendData";

    /**
     * 缓存。
     */
    private final IdsPageCache cache;

    /**
     * 构造函数。
     *
     * @param cache 缓存。
     */
    public ModelAnalysisContext(IdsPageCache cache) {
        // The context holds no state besides this cache, so contexts built over the same cache see
        // the same values.
        this.cache = cache;
    }

    /**
     * 获取缓存。
     *
     * @return 缓存。
     */
    public IdsPageCache getCache() {
        return this.cache;
    }

    /**
     * 获取服务id。
     *
     * @return 服务id。
     */
    public String getSubServiceId() {
        // The key is a literal here and in setSubServiceId, with no constant; both places must use
        // the same string.
        return getCache().get("subServiceId");
    }

    /**
     * 设置服务id。
     *
     * @param subServiceId 服务id。
     */
    public void setSubServiceId(String subServiceId) {
        getCache().put("subServiceId", subServiceId);
    }

    /**
     * 获取明细字段列表。
     *
     * @return 字段列表。
     */
    public List<String> getPredictDetailFieldList() {
        // Reads back what setPredictDetailFieldList stored, with String elements.
        return getCache().getAsList(KEY_CACHE_PREDICT_DETAIL_FIELD_LIST, String.class);
    }

    /**
     * 设置明细字段列表。
     *
     * @param fieldList 字段列表。
     */
    public void setPredictDetailFieldList(List<String> fieldList) {
        // Null or empty lists are not written, so a field list cached earlier stays and cannot be
        // cleared through this setter.
        if (fieldList != null && !fieldList.isEmpty()) {
            getCache().put(KEY_CACHE_PREDICT_DETAIL_FIELD_LIST, fieldList);
        }
    }

    /**
     * 设置单据数据。
     *
     * @param dataList 数据列表。
     */
    public void setBillDataList(List<JSONObject> dataList) {
        // Same rule as the field list: null or empty data keeps the cached rows.
        if (dataList != null && !dataList.isEmpty()) {
            getCache().put(KEY_CACHE_PREDICT_DETAIL_DATA_LIST, dataList);
        }
    }

    /**
     * 获取单据数据。
     *
     * @return 数据列表。
     */
    public List<JSONObject> getBillDataList() {
        // Rows are read back as fastjson JSONObject elements.
        return getCache().getAsList(KEY_CACHE_PREDICT_DETAIL_DATA_LIST, JSONObject.class);
    }

    /**
     * 获取预测维度过滤条件。
     *
     * @return 标签列表。
     */
    public List<String> getPreDimentTypeFilterLabelIdList() {
        return getCache().getAsList(KEY_CACHE_PREDIMENTTYPE_FILTER_LABEL_ID_LIST, String.class);
    }

    /**
     * 设置预测维度过滤条件。
     *
     * @param predimenttypeFilterLabelIdList 标签列表。
     */
    public void setPreDimentTypeFilterLabelIdList(List<String> predimenttypeFilterLabelIdList) {
        // Null or empty input is skipped, so an earlier label id list stays cached.
        if (predimenttypeFilterLabelIdList != null && !predimenttypeFilterLabelIdList.isEmpty()) {
            getCache().put(KEY_CACHE_PREDIMENTTYPE_FILTER_LABEL_ID_LIST, predimenttypeFilterLabelIdList);
        }
    }

    /**
     * 获取当前模型id。
     *
     * @return 当前模型id。
     */
    public String getCurModelTypeId() {
        // The model id is held as a plain string, with no conversion on read or write.
        return getCache().get(KEY_CACHE_CURRENT_FMODELTYPEID);
    }

    /**
     * 设置当前模型id。
     *
     * @param currentFmodeltypeid 当前模型id。
     */
    public void setCurModelTypeId(String currentFmodeltypeid) {
        getCache().put(KEY_CACHE_CURRENT_FMODELTYPEID, currentFmodeltypeid);
    }

    /**
     * 获取当前预测维度。
     *
     * @return 当前预测维度。
     */
    public String getCurPreValueType() {
        // The prevalue type is kept as a plain string.
        return getCache().get(KEY_CACHE_CURRENT_FPREVALUETYPE);
    }

    /**
     * 设置当前预测维度。
     *
     * @param currentFprevaluetype 当前预测维度。
     */
    public void setCurPreValueType(String currentFprevaluetype) {
        getCache().put(KEY_CACHE_CURRENT_FPREVALUETYPE, currentFprevaluetype);
    }

    /**
     * 获取当前预测周期。
     *
     * @return 当前预测周期。
     */
    public String getCurPreTimeType() {
        // The pretime type is kept as a plain string.
        return getCache().get(KEY_CACHE_CURRENT_FPRETIMETYPE);
    }

    /**
     * 设置当前预测周期。
     *
     * @param currentFpretimetype 当前预测周期。
     */
    public void setCurPreTimeType(String currentFpretimetype) {
        getCache().put(KEY_CACHE_CURRENT_FPRETIMETYPE, currentFpretimetype);
    }

    /**
     * 获取当前过滤条件Dto。
     *
     * @return 过滤条件Dto。
     */
    public FilterItemQuery getCurFilterItemQuery() {
        // Rebuilt from the JSON text written by setCurFilterItemQuery, so the result is not the
        // instance that was passed in.
        return getCache().getAsObject(KEY_CACHE_CURRENT_FILTER_ITEM_QUERY, FilterItemQuery.class);
    }

    /**
     * 设置当前过滤条件Dto。
     *
     * @param currentFilterItemQuery 过滤条件Dto。
     */
    public void setCurFilterItemQuery(FilterItemQuery currentFilterItemQuery) {
        // Stored as fastjson JSON text rather than as the object itself.
        getCache().put(KEY_CACHE_CURRENT_FILTER_ITEM_QUERY, JSON.toJSONString(currentFilterItemQuery));
    }

    /**
     * 获取默认过滤条件Dto。
     *
     * @return 过滤条件Dto。
     */
    public FilterItemQuery getDefaultFilterItemQuery() {
        // Read from its own key, separate from the current query.
        return getCache().getAsObject(KEY_CACHE_DEFAULT_FILTER_ITEM_QUERY, FilterItemQuery.class);
    }

    /**
     * 设置默认过滤条件Dto。
     *
     * @param defaultFilterItemQuery 过滤条件Dto。
     */
    public void setDefaultFilterItemQuery(FilterItemQuery defaultFilterItemQuery) {
        // A separate key from the current query, so changing the current filter leaves the default
        // as it was.
        getCache().put(KEY_CACHE_DEFAULT_FILTER_ITEM_QUERY, JSON.toJSONString(defaultFilterItemQuery));
    }

    /**
     * 获取当前最近模型详情结果。
     *
     * @return BaseResult 当前最近模型详情结果。
     */
    public BaseResult getCurLastDetailBaseResult() {
        // Rebuilt from the JSON text written by setCurLastDetailBaseResult.
        return getCache().getAsObject(KEY_CACHE_CURRENT_LAST_DETAIL_BASE_RESULT, BaseResult.class);
    }

    /**
     * 设置当前最近模型详情结果。
     *
     * @param currentLastDetailBaseResult 当前最近模型详情结果。
     */
    public void setCurLastDetailBaseResult(BaseResult currentLastDetailBaseResult) {
        // A null result is written as an empty string, replacing any earlier result instead of
        // keeping it.
        if (currentLastDetailBaseResult == null) {
            getCache().put(KEY_CACHE_CURRENT_LAST_DETAIL_BASE_RESULT, "");
        } else {
            getCache().put(KEY_CACHE_CURRENT_LAST_DETAIL_BASE_RESULT, JSON.toJSONString(currentLastDetailBaseResult));
        }
    }

    /**
     * 获取当前预测趋势数据。
     *
     * @return String 当前预测趋势数据。
     */
    public String getCurAnaYearTrendData() {
        // The year trend data is held as a raw string; this class does no parsing.
        return getCache().get(KEY_CURRENT_ANA_YEAR_TREND_DATA);
    }

    /**
     * 设置当前预测趋势数据。
     *
     * @param yearTrendData 当前预测趋势数据。
     */
    public void setCurAnaYearTrendData(String yearTrendData) {
        // Overwrites the stored trend text with whatever string is given.
        getCache().put(KEY_CURRENT_ANA_YEAR_TREND_DATA, yearTrendData);
    }

    /**
     * 获取当前预测对比数据。
     *
     * @return String 当前预测对比数据。
     */
    public String getCurAnaLastTrendData() {
        // The comparison data is also kept as raw text, under its own key.
        return getCache().get(KEY_CURRENT_ANA_LAST_TREND_DATA);
    }

    /**
     * 设置当前预测对比数据。
     *
     * @param lastTrendData 当前预测对比数据。
     */
    public void setCurAnaLastTrendData(String lastTrendData) {
        // Overwrites the stored comparison text with the given string.
        getCache().put(KEY_CURRENT_ANA_LAST_TREND_DATA, lastTrendData);
    }
}
