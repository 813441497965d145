/*
 * List control for the filter-item popup that does not read selected rows from the list's own
 * data. Its two selected-data overrides return empty results, and queryDataBySelectedRows resolves
 * the selected primary keys through the FilterItemProvider's cached records instead.
 */
package kd.ai.ids.plugin.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.list.BillList;
import kd.bos.list.ListCache;

public class IdsF7BillList extends BillList {

    private EntityType entityType = null;
    private FilterItemProvider filterItemProvider = null;

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    @Override
    public ListCache getListCache() {
        return super.getListCache();
    }

    /**
     * Returns an empty result, so no selected grid data comes from the base list.
     */
    @Override
    public QueryResult getSelectedGridDatas(List<ListField> listFields) {
        return new QueryResult();
    }

    @Override
    public QueryResult getSelectedRowDatas(List<ListField> listFields, ListSelectedRowCollection selectedRows) {
        return new QueryResult();
    }

    /**
     * 设置数据提供器
     *
     * @param filterItemProvider 数据提供器
     */
    public void setFilterItemProvider(FilterItemProvider filterItemProvider) {
        this.filterItemProvider = filterItemProvider;
    }

    /**
     * setFilterItemProvider must have been called before any rows are selected. Each row's primary
     * key is looked up as an id or as a number, keys with no cached record are dropped, and the
     * count is the number of rows found, not the number of rows selected.
     */
    public QueryResult queryDataBySelectedRows(ListSelectedRowCollection selectedRows) {

        if (selectedRows.isEmpty()) {
            return new QueryResult();
        }

        List<Object> idList = new ArrayList<>();
        for (ListSelectedRow lsr : selectedRows) {
            Object id = lsr.getPrimaryKeyValue();
            idList.add(id);
        }
        DynamicObjectCollection data = filterItemProvider.getDataByIdList(idList);
        QueryResult queryResult = new QueryResult();
        queryResult.setCollection(data);
        queryResult.setDataCount(data.size());
        return queryResult;
    }
}
