/*
 * Multi-basedata field that lets a user pick values for one filter label, with the options coming
 * from a FilterItemProvider instead of a base data entity. All setters must run before the
 * provider is first used, since getFilterItemProvider copies their values once into a lazily built
 * instance. Values reach the field by three paths: the modal popup, whose result returns in
 * closedCallBack; the client's lookup search and id entry; and setItemByNumber. Each path pushes
 * id/name/name triples to the client as "v" and records the selected ids in the page cache.
 */
package kd.ai.ids.plugin.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.ids.core.cache.IdsPageCache;
import kd.ai.ids.core.query.label.LabelItem;
import kd.ai.ids.plugin.tool.VirtualEntityTools;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.param.ShowColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.MulBasedataEdit;

/**
 * 筛选条件控件
 */
@SuppressWarnings("all")
public class IdsFilterItemEdit extends MulBasedataEdit {

    /**
     * One virtual entity type per control, shared with the provider it builds.
     */
    private final EntityType entityType = VirtualEntityTools.createEntityType();
    private LabelItem label;
    private String subServiceId;
    private String modelTypeId;
    private boolean multiSelect;
    private IdsPageCache pageCache;
    private List<String> prevLabelId;

    // 业务类型
    private String bizType;
    // 方案
    private String fschemeNumber;

    // 筛选类型
    private String fdimtype;

    // 过滤维度
    private List<String> fdim1levelList;

    private FilterItemProvider filterItemProvider = null;

    public void setLabel(LabelItem label) {
        this.label = label;
    }

    public void setSubServiceId(String subServiceId) {
        this.subServiceId = subServiceId;
    }

    public void setModelTypeId(String modelTypeId) {
        this.modelTypeId = modelTypeId;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setPrevLabelId(List<String> prevLabelId) {
        this.prevLabelId = prevLabelId;
    }

    public void setPageCache(IdsPageCache pageCache) {
        this.pageCache = pageCache;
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
     * The provider is built once and then reused, so setter calls made afterwards do not reach it.
     * The same instance keeps its loaded record cache across calls.
     */
    private FilterItemProvider getFilterItemProvider() {
        if (filterItemProvider == null) {
            filterItemProvider = new FilterItemProvider(entityType, pageCache);
            filterItemProvider.setLabel(label);
            filterItemProvider.setSubServiceId(subServiceId);
            filterItemProvider.setModelTypeId(modelTypeId);
            filterItemProvider.setPrevLabelId(prevLabelId);

            filterItemProvider.setBizType(bizType);
            filterItemProvider.setFschemeNumber(fschemeNumber);
            filterItemProvider.setFdimtype(fdimtype);
            filterItemProvider.setFdim1levelList(fdim1levelList);
        }
        return filterItemProvider;
    }

    /**
     * Opens the ids_listf7 list as a modal at 960 by 580 pixels and passes the provider as JSON,
     * so it can be rebuilt there with fromJsonString against the same page cache. The close
     * callback is keyed to this control, so closedCallBack receives the chosen rows.
     */
    @Override
    public void click() {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("ids_listf7");


        fsp.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        fsp.getOpenStyle().setInlineStyleCss(css);
        fsp.setShowTitle(false);
        fsp.setHasRight(true);


        fsp.setCustomParam("multiSelect", String.valueOf(multiSelect));
        fsp.setCustomParam("provider", FilterItemProvider.toJsonString(getFilterItemProvider()));

        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(this.getKey());
        fsp.setCloseCallBack(closeCallBack);
        this.getView().showForm(fsp);
    }

    public List<String> getSelectedNumberList() {
        return getFilterItemProvider().getSelectedNumberList(label.getId());
    }

    /**
     * args[1] is the search text. Only the first page of 10 matches is fetched; next is always
     * false and size is the service's total. The id column is hidden, number and name are shown at
     * a width of 156, and the result goes to the client's setLookUpListValue.
     */
    public void getLookUpList(List<Object> args) {
        String searchKey = (String) args.get(1);
        QueryResult queryResult = getFilterItemProvider().getData(0, 10, searchKey);
        List<Object> queryData = new ArrayList<>();
        for (DynamicObject row : queryResult.getCollection()) {
            queryData.add(new Object[]{row.getString("id"), row.getString("number"), row.getString("name")});
        }
        List<ShowColumn> showColumns = new ArrayList<>();
        showColumns.add(new ShowColumn("id", "id", false));
        showColumns.add(new ShowColumn("number", "编码", 156f, true));
        showColumns.add(new ShowColumn("name", "名称", 156f, true));

        Map<String, Object> data = new HashMap<>(7);
        data.put("columns", showColumns);
        data.put("data", queryData);
        data.put("next", Boolean.FALSE); //是否有下一页,给懒加载用的
        data.put("k", key);
        data.put("size", queryResult.getDataCount());
        data.put("args", args);
        data.put("r", 0);
        clientViewProxy.invokeControlMethod(key, "setLookUpListValue", new Object[]{data});
    }

    /**
     * args[0] may be an id or a number, since getDataById resolves both. Nothing happens if it is
     * blank or matches nothing. The field value and the stored selection use the string as passed
     * in, and this single entry replaces any earlier selection.
     */
    public void setItemByIdFromClient(List<Object> args) {
        if (args != null && StringUtils.isNotBlank(args.get(0))) {
            String id = String.valueOf(args.get(0));
            DynamicObject record = getFilterItemProvider().getDataById(id);

            if (record == null) {
                return;
            }

            if (multiSelect) {
                List<Object[]> returnValues = new ArrayList<>();
                returnValues.add(new Object[]{id, record.getString("name"), record.getString("name")});
                clientViewProxy.setFieldProperty(getKey(), "v", returnValues);
            } else {
                Object[] returnValue = new Object[]{id, record.getString("name"), record.getString("name")};
                clientViewProxy.setFieldProperty(getKey(), "v", returnValue);
            }

            getFilterItemProvider().setSelectedIdList(Collections.singletonList(id));
        }
    }

    /**
     * Accepts numbers or ids separated by comma, semicolon or full-width semicolon. For "A,B;A"
     * the list resolves A, B and A again, and the repeat is dropped by primary key. In
     * single-select mode only the first match is shown, or an empty array if none match, but the
     * stored selection still keeps every match.
     */
    public void setItemByNumber(String number, int rowKey) {

        String[] numberArr = number.split("[,;；]");

        List<Object> numberList = new ArrayList<>();
        Collections.addAll(numberList, numberArr);
        List<Object[]> returnValues = new ArrayList<>();
        List<String> selectedIdList = new ArrayList<>();
        DynamicObjectCollection recordList = getFilterItemProvider().getDataByIdList(numberList);
        String pkId;
        for (DynamicObject record : recordList) {
            pkId = String.valueOf(record.getPkValue());
            if (selectedIdList.contains(pkId)) {
                continue;
            }
            selectedIdList.add(pkId);
            returnValues.add(new Object[]{pkId, record.getString("name"), record.getString("name")});
        }

        if (multiSelect) {
            clientViewProxy.setFieldProperty(getKey(), "v", returnValues);
        } else {
            Object[] returnValue = returnValues.isEmpty() ? new Object[]{} : returnValues.get(0);
            clientViewProxy.setFieldProperty(getKey(), "v", returnValue);
        }

        getFilterItemProvider().setSelectedIdList(selectedIdList);
    }

    /**
     * Ignores return data that is not a row collection. An empty collection without the clear flag
     * also returns early, because it means the popup closed without a change.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }

        ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
        if (rows == null || (rows.isEmpty() && !rows.isClearFlag())) {
            // 未发生变化
            return;
        }

        List<String> selectedIdList = new ArrayList<>();
        if (multiSelect) {
            List<Object[]> returnValues = new ArrayList<>();

            for (ListSelectedRow lsr : rows) {
                // The row's bill number serves as the item id, both in the field value and in the
                // saved selection.
                selectedIdList.add(lsr.getBillNo());
                returnValues.add(new Object[]{lsr.getBillNo(), lsr.getName(), lsr.getName()});
            }

            clientViewProxy.setFieldProperty(getKey(), "v", returnValues);
        } else {

            // A cleared single selection sets an empty list on the client and saves an empty
            // selection.
            if (rows.isEmpty()) {
                clientViewProxy.setFieldProperty(getKey(), "v", new ArrayList<>());
            } else {
                ListSelectedRow lsr = rows.get(0);
                selectedIdList.add(lsr.getBillNo());
                Object[] returnValue = new Object[]{lsr.getBillNo(), lsr.getName(), lsr.getName()};
                clientViewProxy.setFieldProperty(getKey(), "v", returnValue);
            }

        }

        // Unlike the other paths, this one also calls saveChanges on the page cache after
        // recording the selection.
        getFilterItemProvider().setSelectedIdList(selectedIdList);
        getFilterItemProvider().saveChanges();
    }

}
