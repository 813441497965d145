/*
 * Supplies the option rows for one filter label: it pages through a remote analysis service, turns
 * each returned record into an id/name/number DynamicObject on the virtual entity type, and keeps
 * each record in a per-label session cache so later lookups by id or by number need no new call.
 * Selections live in the page cache under "SelectedList_" plus the label id. For the
 * non-material-sale query, the selections of labels earlier in prevLabelId narrow the results for
 * the current label. toJsonString and fromJsonString carry the settings and the page cache id
 * across to the popup list form, where an equal provider is rebuilt. The label must be set before
 * the first getData, getDataById, getDataByIdList or selected-id call, since their cache keys come
 * from its id.
 */
package kd.ai.ids.plugin.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.ai.ids.core.cache.IdsPageCache;
import kd.ai.ids.core.cache.SessionCache;
import kd.ai.ids.core.enumtype.FilterItemBizTypeEnum;
import kd.ai.ids.core.query.data.FilterItemValuesDTO;
import kd.ai.ids.core.query.label.LabelItem;
import kd.ai.ids.core.service.IAnaResultService;
import kd.ai.ids.core.service.IMaterialSaleAnaService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.plugin.tool.VirtualEntityTools;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.list.QueryResult;
import kd.bos.util.StringUtils;

/**
 * 获取筛选条件元数据
 *
 */
@SuppressWarnings("all")
public class FilterItemProvider {

    /**
     * 主体类型
     */
    private final EntityType entityType;
    /**
     * Page-scoped cache holding the selected id list of each label; its page id is what the JSON
     * form carries, so a rebuilt provider reads and writes the same selections.
     */
    private final IdsPageCache pageCache;

    private LabelItem label;

    private String subServiceId;

    private String modelTypeId;

    /**
     * Label ids in order; the labels before the current one in this list add their selections as
     * query conditions.
     */
    private List<String> prevLabelId;

    /**
     * Record cache of the current label, loaded from the session on first use and then reused; it
     * holds data_<id> records, id_map_<number> entries and the maxIdVal counter.
     */
    private JSONObject listDataCache = null;

    // 业务类型
    private String bizType;
    // 方案
    private String fschemeNumber;

    // 筛选类型
    private String fdimtype;

    // 过滤维度
    private List<String> fdim1levelList;

    public FilterItemProvider(EntityType entityType, IdsPageCache pageCache) {
        this.entityType = entityType;
        this.pageCache = pageCache;
    }

    /**
     * Writes the query settings and the page cache id but neither the entity type nor the record
     * cache; fromJsonString gets those from a fresh virtual entity type and from the session.
     */
    public static String toJsonString(FilterItemProvider provider) {
        JSONObject json = new JSONObject();
        json.put("label", provider.label);
        json.put("subServiceId", provider.subServiceId);
        json.put("modelTypeId", provider.modelTypeId);
        json.put("prevLabelId", provider.prevLabelId);

        json.put("pageCacheId", provider.pageCache.getPageId());

        json.put("bizType", provider.bizType);
        json.put("fschemeNumber", provider.fschemeNumber);
        json.put("fdimtype", provider.fdimtype);
        json.put("fdim1levelList", provider.fdim1levelList);
        return json.toJSONString();
    }

    /**
     * Returns null when the text parses to null or has no page cache id; the two list fields stay
     * null when the JSON has no array for them.
     */
    public static FilterItemProvider fromJsonString(String str) {
        JSONObject json = JSON.parseObject(str);
        if (json == null) {
            return null;
        }

        String pageCacheId = json.getString("pageCacheId");

        if (StringUtils.isEmpty(pageCacheId)) {
            return null;
        }

        IdsPageCache pageCache = new IdsPageCache(pageCacheId);
        FilterItemProvider provider = new FilterItemProvider(VirtualEntityTools.createEntityType(), pageCache);
        provider.label = json.getObject("label", LabelItem.class);
        provider.subServiceId = json.getString("subServiceId");
        provider.modelTypeId = json.getString("modelTypeId");
        provider.bizType = json.getString("bizType");
        provider.fschemeNumber = json.getString("fschemeNumber");
        provider.fdimtype = json.getString("fdimtype");

        JSONArray fdim1levelList = json.getJSONArray("fdim1levelList");
        if (fdim1levelList != null) {
            provider.fdim1levelList = fdim1levelList.toJavaList(String.class);
        }

        JSONArray prevLabelId = json.getJSONArray("prevLabelId");
        if (prevLabelId != null) {
            provider.prevLabelId = prevLabelId.toJavaList(String.class);
        }
        return provider;
    }

    public LabelItem getLabel() {
        return label;
    }

    public void setLabel(LabelItem label) {
        this.label = label;
    }

    public void setSubServiceId(String subServiceId) {
        this.subServiceId = subServiceId;
    }

    public void setModelTypeId(String modelTypeId) {
        this.modelTypeId = modelTypeId;
    }

    public void setPrevLabelId(List<String> prevLabelId) {
        this.prevLabelId = prevLabelId;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setFschemeNumber(String fschemeNumber) {
        this.fschemeNumber = fschemeNumber;
    }

    public void setFdimtype(String fdimtype) {
        this.fdimtype = fdimtype;
    }

    public void setFdim1levelList(List<String> fdim1levelList) {
        this.fdim1levelList = fdim1levelList;
    }

    /**
     * Reads the session entry once per provider, and a missing entry becomes an empty object, so
     * callers never get null. Later calls return the same instance, which getData fills and then
     * writes back.
     */
    private JSONObject getListDataCache() {
        if (listDataCache == null) {
            listDataCache = SessionCache.get().getAsObject("ListData_" + label.getId());
            if (listDataCache == null) {
                listDataCache = new JSONObject();
            }
        }
        return listDataCache;
    }

    /**
     * Unlike the no-arg form, this always reads that label's cache from the session when labelId
     * is set, leaving the held cache as it is; an empty labelId returns whatever was held, which
     * may be null.
     */
    private JSONObject getListDataCache(String labelId) {
        if (StringUtils.isNotEmpty(labelId)) {
            JSONObject labelDataCache = SessionCache.get().getAsObject("ListData_" + labelId);
            if (labelDataCache == null) {
                labelDataCache = new JSONObject();
            }
            return labelDataCache;
        }
        return listDataCache;
    }

    /**
     * Stores the whole cache as one JSON string, replacing the session entry for the current
     * label.
     */
    private void updateListDataCache(JSONObject data) {
        SessionCache.get().put("ListData_" + label.getId(), data.toJSONString());
    }

    public List<String> getSelectedIdList() {
        return pageCache.getAsList("SelectedList_" + label.getId(), String.class);
    }

    public void setSelectedIdList(List<String> idList) {
        pageCache.put("SelectedList_" + label.getId(), JSON.toJSONString(idList));
    }

    /**
     * Maps each selected id of the given label to the "id" field of its cached record. Ids with no
     * cached record are skipped, so the result can be shorter than the selection.
     */
    public List<String> getSelectedNumberList(String labelId) {
        List<String> idList = pageCache.getAsList("SelectedList_" + labelId, String.class);

        List<String> rtn = new ArrayList<>(idList.size());
        JSONObject cache = getListDataCache(labelId);
        JSONObject record;
        for (String id : idList) {
            record = cache.getJSONObject("data_" + id);
            if (record == null) {
                continue;
            }
            rtn.add(record.getString("id"));
        }
        return rtn;
    }

    /**
     * With prevLabelId [A, B, C] and current B, only A is used, because C comes after B. If the
     * current id is not in the list, indexOf gives -1 and every other label is used. A label
     * without selected numbers adds nothing; each of the others gives one DTO whose values are
     * joined by commas, e.g. "x,y".
     */
    private List<FilterItemValuesDTO> buildPrevFilterItemValues(String currLabelId) {
        List<FilterItemValuesDTO> rtn = new ArrayList<>();

        if (prevLabelId == null || prevLabelId.isEmpty()) {
            return rtn;
        }


        int currLabelIndex = prevLabelId.indexOf(currLabelId);

        int index;
        for (String labelId : prevLabelId) {
            index = prevLabelId.indexOf(labelId);
            if (kd.bos.dataentity.utils.StringUtils.equalsIgnoreCase(labelId, currLabelId)
                    || (currLabelIndex >= 0 && index > currLabelIndex)) {
                continue;
            }

            List<String> numberList = getSelectedNumberList(labelId);
            if (numberList.isEmpty()) {
                continue;
            }

            FilterItemValuesDTO item = new FilterItemValuesDTO();
            item.setLabelId(labelId);
            item.setValues(String.join(",", numberList));

            rtn.add(item);

        }
        return rtn;
    }

    public void saveChanges() {
        pageCache.saveChanges();
    }

    /**
     * Looks the key up first as an id, then as a number through id_map_. On the second path the
     * returned object carries the mapped id, not the number passed in. Returns null when neither
     * lookup matches.
     */
    public DynamicObject getDataById(Object id) {
        JSONObject cache = getListDataCache();
        JSONObject record = cache.getJSONObject("data_" + id);
        if (record == null) {
            // 用于支持使用编码查询
            String recordId = cache.getString("id_map_" + id);
            if (StringUtils.isNotEmpty(recordId)) {
                id = recordId;
                record = cache.getJSONObject("data_" + recordId);
            }
        }

        if (record == null) {
            return null;
        }

        DynamicObject dynamicObject = new DynamicObject(entityType);
        dynamicObject.set("id", id);
        dynamicObject.set("name", record.getString("name"));
        dynamicObject.set("number", record.getString("number"));
        return dynamicObject;
    }

    /**
     * Uses the same two-step lookup for each key. Unknown keys are dropped and repeated keys give
     * repeated objects, so the result can be shorter than the input or hold duplicates.
     */
    public DynamicObjectCollection getDataByIdList(List<Object> idList) {

        DynamicObjectCollection data = new DynamicObjectCollection(entityType, null);

        JSONObject cache = getListDataCache();
        JSONObject record;
        for (Object id : idList) {
            record = cache.getJSONObject("data_" + id);
            if (record == null) {
                // 用于支持使用编码查询
                String recordId = cache.getString("id_map_" + id);
                if (StringUtils.isNotEmpty(recordId)) {
                    id = recordId;
                    record = cache.getJSONObject("data_" + recordId);
                }
            }

            if (record == null) {
                continue;
            }

            DynamicObject dynamicObject = new DynamicObject(entityType);
            dynamicObject.set("id", id);
            dynamicObject.set("name", record.getString("name"));
            dynamicObject.set("number", record.getString("number"));
            data.add(dynamicObject);
        }
        return data;
    }

    /**
     * Registers one service record in the cache and wraps it. An empty number is replaced by the
     * record's id and written back into the record, so cached lookups see it as well. Both
     * branches map the number to the id, so a later lookup by number resolves.
     */
    private DynamicObject buildDynamicObject(JSONObject record, AtomicLong maxIdVal, JSONObject listDataCache) {
        String recordNumber = record.getString("number");
        String id = record.getString("id");
        if (StringUtils.isEmpty(recordNumber)) {
            recordNumber = record.getString("id");
            record.put("number", recordNumber);
        }

        if (id == null) {
            // 接口返回的数据未返回ID值，通过编码映射到虚拟ID

            // 创建虚拟ID
            id = String.valueOf(maxIdVal.getAndIncrement());

            listDataCache.put("id_map_" + recordNumber, id);
            listDataCache.put("data_" + id, record);
        } else {
            listDataCache.put("id_map_" + recordNumber, id);
            listDataCache.put("data_" + id, record);
        }


        DynamicObject dynamicObject = new DynamicObject(entityType);
        dynamicObject.set("id", id);
        dynamicObject.set("name", record.getString("name"));
        dynamicObject.set("number", recordNumber);
        return dynamicObject;
    }

    /**
     * start is a row offset that becomes a 1-based page number: start 0 gives page 1, and start 20
     * with limit 10 gives 20/10+1 = 3. A nonzero start needs a nonzero limit.
     */
    public QueryResult getData(int start, int limit, String search) {

        DynamicObjectCollection data = new DynamicObjectCollection(entityType, null);
        QueryResult queryResult = new QueryResult();

        int current = start == 0 ? 1 : start / limit + 1;

        RequestContext rc = RequestContext.get();
        List<FilterItemValuesDTO> filterItemValuesDTOList = buildPrevFilterItemValues(label.getId());
        JSONObject dataJo = null;
        // 判断业务类型
        if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(bizType, FilterItemBizTypeEnum.MATERIAL_SALE.getId())) {
            dataJo = Services.get(IMaterialSaleAnaService.class).getFilterItemValueLevel(rc.getOrgId(), subServiceId, fschemeNumber, current, limit, fdimtype, search, fdim1levelList);
        } else {
            dataJo = Services.get(IAnaResultService.class).getFilterItemValueLevel(rc.getOrgId(), subServiceId,
                    modelTypeId, current, limit, label.getId(), search, filterItemValuesDTOList);
        }

        // A null response gives an empty page with count 0 and leaves the cache untouched.
        JSONArray recordsJa = dataJo == null ? null : dataJo.getJSONArray("records");

        int total = dataJo == null ? 0 : dataJo.getIntValue("total");

        if (recordsJa != null) {
            JSONObject record;

            JSONObject cache = getListDataCache();
            // The counter resumes from the value stored in the cache, or 0 when there is none, so
            // virtual ids keep rising across pages and don't repeat.
            AtomicLong maxIdVal = new AtomicLong(cache.getLongValue("maxIdVal"));

            int len = recordsJa.size();
            for (int i = 0; i < len; i++) {
                record = recordsJa.getJSONObject(i);
                DynamicObject dynamicObject = buildDynamicObject(record, maxIdVal, cache);
                data.add(dynamicObject);
            }

            // Saving the advanced counter and the new records to the session lets later id or
            // number lookups resolve these rows, including lookups from another provider built for
            // this label.
            cache.put("maxIdVal", maxIdVal.get());
            updateListDataCache(cache);
        }

        queryResult.setCollection(data);
        // The count is the service's total rather than the number of rows on this page, so the
        // list can page.
        queryResult.setDataCount(total);
        return queryResult;
    }
}
