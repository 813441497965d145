// Stand-in for the host platform's bill list: builds its columns, loads a page of rows from its provider, keeps the selection.
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.mvc.list.ListDataProvider;

public class BillList extends Control {
    private final ListCache listCache = new ListCache();
    private String entityId;
    private int pageIndex = 1;
    private int pageSize = 20;
    private List<IListColumn> columns = new ArrayList<>();
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private int realCount;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public void setBillFormId(String billFormId) {
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEntryEntity(String entryEntity) {
    }

    public void addCreateListColumnsListener(CreateListColumnsListener listener) {
        addListener(CreateListColumnsListener.class, listener);
    }

    public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
        addListener(CreateListDataProviderListener.class, listener);
    }

    public ListCache getListCache() {
        return listCache;
    }

    /** 1 is the first page. */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<IListColumn> getColumns() {
        return columns;
    }

    /** The rows of the current page. */
    public DynamicObjectCollection getRows() {
        return rows;
    }

    public int getRealCount() {
        return realCount;
    }

    /** Builds the columns (the column listeners may edit them), then loads the page's rows. */
    public void refresh() {
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(this, defaultColumns());
        for (CreateListColumnsListener l : getListeners(CreateListColumnsListener.class)) {
            l.createListColumns(args);
        }
        columns = args.getListColumns();
        refreshData();
    }

    /** Loads the page's rows from the provider a listener supplies, else the entity's rows from the store. */
    public void refreshData() {
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        for (CreateListDataProviderListener l : getListeners(CreateListDataProviderListener.class)) {
            l.beforeCreateListDataProvider(args);
        }
        IListDataProvider provider = args.getListDataProvider();
        if (provider == null) {
            ListDataProvider storeProvider = new ListDataProvider();
            storeProvider.setEntityId(entityId);
            provider = storeProvider;
        }
        rows = provider.getData((pageIndex - 1) * pageSize, pageSize);
        realCount = provider.getRealCount();
        selectedRows = new ListSelectedRowCollection();
    }

    public void clearData() {
        rows = new DynamicObjectCollection();
        realCount = 0;
        selectedRows = new ListSelectedRowCollection();
    }

    /** What the client sends when the user goes to another page. */
    public void pagerClick(int newPageIndex) {
        pageIndex = newPageIndex;
        refreshData();
    }

    /**
     * What the client sends when the user selects rows (indexes into the current page); the last is the current row.
     * A row's bill number is its billno field, or its id when the entity has none.
     */
    public void selectRows(int... indexes) {
        selectedRows = new ListSelectedRowCollection();
        for (int i : indexes) {
            DynamicObject row = rows.get(i);
            ListSelectedRow r = new ListSelectedRow(row.getPkValue());
            r.setBillNo(row.containsProperty("billno") ? row.getString("billno") : row.getString("id"));
            r.setName(row.getString("name"));
            selectedRows.add(r);
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(selectedRows.size() - 1);
    }

    public QueryResult getSelectedGridDatas(List<ListField> listFields) {
        return getSelectedRowDatas(listFields, selectedRows);
    }

    /** The current page's rows whose primary key is selected. */
    public QueryResult getSelectedRowDatas(List<ListField> listFields, ListSelectedRowCollection selected) {
        List<Object> pks = Arrays.asList(selected.getPrimaryKeyValues());
        DynamicObjectCollection data = new DynamicObjectCollection();
        for (DynamicObject row : rows) {
            if (pks.contains(row.getPkValue())) {
                data.add(row);
            }
        }
        QueryResult result = new QueryResult();
        result.setCollection(data);
        result.setDataCount(data.size());
        return result;
    }

    /** A sequence column, then one column per field of the entity. */
    private List<IListColumn> defaultColumns() {
        List<IListColumn> list = new ArrayList<>();
        list.add(column("fseq"));
        for (String name : EntityMetadataCache.getDataEntityType(entityId).getFields().keySet()) {
            list.add(column(name));
        }
        return list;
    }

    private static ListColumn column(String key) {
        ListColumn c = new ListColumn();
        c.setKey(key);
        return c;
    }
}
