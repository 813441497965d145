/*
 * Backs a page that lists outlier rows from the latest prediction detail of a selected model
 * scheme, and opens a marking form for a chosen row. preOpenForm cancels the open when the
 * sales-forecast app is not online for the tenant, and afterCreateNewData loads the scheme list,
 * fills the combo and runs the first query. loadChartData asks the remote service for the result
 * synchronously and stores it in the shared context. Two client callbacks then poll that context
 * until a result exists: one refreshes the grid and the other hides the loading mask.
 * createListColumns builds the grid columns from the "fields" array of the stored result on each
 * refresh.
 */
package kd.ai.ids.plugin.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.ai.ids.core.cache.IdsPageCache;
import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.enumtype.IsOutlierEnum;
import kd.ai.ids.core.enumtype.PrevaluetypeEnum;
import kd.ai.ids.core.query.data.FilterItemDTO;
import kd.ai.ids.core.query.data.FilterItemQuery;
import kd.ai.ids.core.query.data.FilterItemValuesDTO;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.ai.ids.core.utils.CommonUtil;
import kd.ai.ids.plugin.tool.FormTools;
import kd.ai.ids.plugin.tool.PopAppUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.events.CreateListColumnsListener;

import org.apache.commons.lang.math.RandomUtils;

/**
 * 离群检测明细分析页面
 */
public class ModelAnaOutlierDetailListPlugin extends BaseFormPlugin implements CreateListColumnsListener {

    /**
     * Prefix for page-cache keys that each hold one scheme's full JSON row, keyed as prefix plus
     * model type id.
     */
    public static final String KEY_CACHE_PREF_MOD_SCHEME_SELECT_MAP = "modSchemeSelectMap_";
    /**
     * Names of the client callbacks that loadChartData registers and clientCallBack dispatches on;
     * the two names must stay distinct.
     */
    public static final String KEY_LOAD_ANA_LAST_DETAIL = "LoadAnaLastDetail";
    public static final String KEY_CHECK_AND_HIDE_LOADING = "CheckAndHideLoading";
    /**
     * Base delay in milliseconds for re-polling callbacks; getCallBackDuration adds up to the same
     * amount again at random.
     */
    private static final int CALL_BACK_DEFAULT_DURATION = 300;
    private static final String KEY_BTN_UN_ONLINE_OK = "btnunonlineok";
    private static final String KEY_BTN_REFRESH = "btnrefresh";
    private static final String KEY_COMBO_MOD_SCHEME_SELECT = "combomodschemeselect";
    private static final String KEY_LABEL_ORG_DIM = "labelorgdim";
    private static final String KEY_LABEL_PRODUCT_DIM = "labelproductdim";
    private static final String KEY_LABEL_PREDICT_PERIOD = "labelpredictperiod";
    private static final String KEY_LABEL_PREDICT_LENGTH = "labelpredictlength";
    private static final String KEY_LABEL_PREDICT_VALUE = "labelpredictvalue";
    /**
     * Key of the BillList control; initialize binds it to the ids_predict_details entity and gives
     * it this plugin's column and data-provider listeners.
     */
    private static final String KEY_BILL_LIST_AP_PREDICT_DETAIL = "billlistappredictdetail";
    private static final String KEY_LIST_GRID_VIEW_PREDICT_DETAIL = "listgridviewpredictdetail";
    private static final String KEY_LIST_OP_COLUMN_MARK = "listopcolumnmark";
    private static final String KEY_LABEL_LAST_UPDATE_TIME = "labellastupdatetime";
    /**
     * Operation key shared by the operation column item and the check in afterDoOperation; both
     * must use the same value for the mark action to be handled.
     */
    private static final String KEY_OPERATE_KEY_MARK = "mark";
    private static final String KEY_TIPS_FONT_ICON = "kdfont kdfont-Toast-tishi";

    /**
     * Field names sent as the query field list on every remote detail query built by
     * loadChartData.
     */
    private static final String[] QUERY_FIELD_LIST = new String[]{
            "fis_outlier", "fis_last_period",
            "fpreperiod", "flast_update_time"
    };

    /**
     * Shared state for this page, built in initialize from the page cache; the current query,
     * model type, result and row data all pass through it.
     */
    private ModelAnalysisContext ctx = null;

    /**
     * Guards listener registration so the column and data-provider listeners are added to the
     * BillList at most once per plugin instance.
     */
    private AtomicBoolean initBillListListener = new AtomicBoolean(false);

    @Override
    public void initialize() {
        super.initialize();
        // The context is rebuilt on each initialize so that it works over the page cache of the
        // current request.
        ctx = new ModelAnalysisContext(this.getCache());
        BillList billList = this.getControl(KEY_BILL_LIST_AP_PREDICT_DETAIL);
        billList.setBillFormId("ids_predict_details");
        billList.setEntityId("ids_predict_details");
        billList.setEntryEntity("ids_predict_details");
        // getAndSet returns the old value, so only the first call finds false and registers the
        // listeners.
        if (!this.initBillListListener.getAndSet(true)) {
            billList.addCreateListColumnsListener(this);
            billList.addCreateListDataProviderListener(args -> {
                // Each data-provider request gets a fresh provider tied to the same context, so it
                // reads whatever result and query the context holds at that time.
                args.setListDataProvider(new ModelAnalysisLastDetailDataProvider().setCtx(this.ctx));
            });
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(KEY_BTN_REFRESH);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctl = (Control) evt.getSource();
        String evtKey = ctl.getKey();
        super.click(evt);
        // Refresh reruns the query with a new default query object, so it also resets the page to
        // 1.
        switch (evtKey) {
            case KEY_BTN_REFRESH:
                this.loadChartData(false, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        Object source = args.getSource();
        // Only Donothing operations with the mark key are handled; the operation column created in
        // createListOperationColumn raises this key.
        if (source instanceof Donothing) {
            Donothing donothing = (Donothing) source;
            String operateKey = donothing.getOperateKey();
            if (StringUtils.equalsIgnoreCase(operateKey, KEY_OPERATE_KEY_MARK)) {
                BillList billList = this.getControl(KEY_BILL_LIST_AP_PREDICT_DETAIL);
                ListSelectedRow listSelectedRow = billList.getCurrentSelectedRowInfo();
                if (listSelectedRow != null) {
                    // The selected row's primary key is cast to long and used as a position in the
                    // context's bill data list, so keys must be Long values that index that list.
                    long rowIndex = (long) listSelectedRow.getPrimaryKeyValue();
                    List<JSONObject> billDataList = this.ctx.getBillDataList();
                    JSONObject rowData = billDataList.get((int) rowIndex);
                    String modeltypeId = (String) this.getModel().getValue(KEY_COMBO_MOD_SCHEME_SELECT);
                    String fpredimentypeCode = rowData.getString("fpredimentypeCode");
                    String fpredimentypeCodeName = rowData.getString("fpredimentypeCodeName");
                    // Level separators "->" are swapped for "====" before splitting, and the last
                    // segment is taken as the object name; a null or empty split gives "".
                    fpredimentypeCodeName = fpredimentypeCodeName.replaceAll("->", "====");
                    String[] predimentypeCodeNameArr = StringUtils.split(fpredimentypeCodeName, "====");
                    String preObjName = predimentypeCodeNameArr != null && predimentypeCodeNameArr.length > 0
                            ? predimentypeCodeNameArr[predimentypeCodeNameArr.length - 1] : "";
                    // Names longer than six characters are cut for the tab caption, e.g. "Widget
                    // Pro Max" becomes "Widget...".
                    if (preObjName.length() > 6) {
                        preObjName = String.format("%s...", preObjName.substring(0, 6));
                    }
                    String caption = ResManager.loadKDString("异常标注", "ModelAnaOutlierDetailListPlugin_2", "ai-ids-plugin", new Object[0]);

                    String appNumber = "ids";
                    String appId = AppMetadataCache.getAppInfo(appNumber).getAppId();
                    IFormView mainView = this.getView().getMainView();
                    if (mainView != null) {
                        String mainViewPageId = mainView.getPageId();
                        // Page ids are built by prefixing the main view's page id, so one mark tab
                        // exists per dimension code in each main window.
                        String appPageId = appNumber + mainViewPageId;
                        String billPageId = fpredimentypeCode + mainViewPageId;
                        // If a tab with this page id is already open in the main view, it is
                        // activated instead of opening a second copy.
                        if (null != mainView.getViewNoPlugin(billPageId)) {
                            Map<String, Object> activateParams = new HashMap<>();
                            activateParams.put("view", this.getView());
                            activateParams.put("appname", String.format("%s-%s", caption, preObjName));
                            activateParams.put("formnumber", "ids_outlier_mark_detail");
                            activateParams.put("parametertype", "FormShowParameter");

                            PopAppUtils.activatePage(billPageId, this.getView(), activateParams);
                        } else {
                            // The new tab gets the dimension code, its full unshortened name and
                            // the selected model type id as custom parameters.
                            FormShowParameter formShowParameter = new FormShowParameter();
                            formShowParameter.setFormId("ids_outlier_mark_detail");
                            formShowParameter.setCaption(String.format("%s-%s", caption, preObjName));
                            formShowParameter.setAppId(appId);
                            formShowParameter.setCustomParam("appid", appId);
                            Map<String, Object> customParams = new HashMap<>();
                            customParams.put("fpredimentypeCode", fpredimentypeCode);
                            customParams.put("fpredimentypeCodeName", rowData.getString("fpredimentypeCodeName"));
                            customParams.put("modeltypeId", modeltypeId);
                            formShowParameter.setCustomParams(customParams);
                            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                            formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
                            formShowParameter.setPageId(billPageId);
                            // The form is opened through the app's view in the main window; if
                            // that view cannot be found, nothing is opened.
                            IFormView fromView = this.getView().getView(appPageId);
                            if (fromView != null) {
                                // sendFormAction pushes the other view's pending actions to the
                                // client in this response so the tab appears.
                                fromView.showForm(formShowParameter);
                                this.getView().sendFormAction(fromView);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes the stored default query in place, setting page 1 and clearing sort and filters,
     * then makes that object the current query.
     */
    private void resetQueryCondition() {
        FilterItemQuery defaultFilterItemQuery = this.ctx.getDefaultFilterItemQuery();
        if (defaultFilterItemQuery != null) {
            defaultFilterItemQuery.setCurrent(1L);
            defaultFilterItemQuery.setOrderByExpr(null);
            defaultFilterItemQuery.setFilters(null);
        }
        this.ctx.setCurFilterItemQuery(defaultFilterItemQuery);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only changes to the scheme combo are handled; other fields are ignored.
        if (StringUtils.equalsIgnoreCase(name, KEY_COMBO_MOD_SCHEME_SELECT)) {
            FormTools.showLoading(this.getView(), this.getView().getPageId(), null);
            // A cleared combo gives an empty id; showCurrentModSelectAndFilterItem then finds no
            // cache entry and keeps the previous model type.
            String fmodeltypeid = changeData[0].getNewValue() != null ? changeData[0].getNewValue().toString() : "";

            // Reset runs before the labels change and the reload, so no earlier sort or filter
            // stays on the current query.
            this.resetQueryCondition();
            this.showCurrentModSelectAndFilterItem(fmodeltypeid);
            // Passing true makes the newly built query the default for the new scheme.
            this.loadChartData(true, null);
        }
    }

    private void showCurrentModSelectAndFilterItem(String modelTypeId) {
        // Reads the JSON stored by loadOnlineModelTypeList; when it is missing or empty the labels
        // and current model type are left unchanged.
        String modSchemeSelectJson = this.getCache().get(KEY_CACHE_PREF_MOD_SCHEME_SELECT_MAP + modelTypeId);
        if (StringUtils.isEmpty(modSchemeSelectJson)) {
            return;
        }
        JSONObject modSchemeSelectJo = JSON.parseObject(modSchemeSelectJson);
        if (modSchemeSelectJo != null) {
            String orgDimName = modSchemeSelectJo.getString("fpredimentypeOrgFname");
            String productDimName = modSchemeSelectJo.getString("fpredimentypeProductFname");
            String predictPeriodName = modSchemeSelectJo.getString("fpretimetypeFname");
            String predictLengthName = modSchemeSelectJo.getString("ftn");
            String predictValueName = modSchemeSelectJo.getString("fprevaluetypeFname");

            this.setLabelText(KEY_LABEL_ORG_DIM, orgDimName);
            this.setLabelText(KEY_LABEL_PRODUCT_DIM, productDimName);
            this.setLabelText(KEY_LABEL_PREDICT_PERIOD, predictPeriodName);
            this.setLabelText(KEY_LABEL_PREDICT_LENGTH, predictLengthName);
            this.setLabelText(KEY_LABEL_PREDICT_VALUE, predictValueName);

            // The current model type id changes only when a cached scheme row was found, so
            // loadChartData queries a known scheme.
            this.ctx.setCurModelTypeId(modelTypeId);
        }
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
    }

    private void loadOnlineModelTypeList(RequestContext rc) {
        // Schemes are fetched for the current org and the sub-service id set in
        // afterCreateNewData, so that id must be set first.
        JSONArray dataJa = this.anaResultService().getSchemeList(rc.getOrgId(), this.ctx.getSubServiceId());
        if (dataJa != null && !dataJa.isEmpty()) {
            ComboEdit comboEdit = this.getControl(KEY_COMBO_MOD_SCHEME_SELECT);
            int len = dataJa.size();
            List<ComboItem> data = new ArrayList<>(len);
            Map<String, String> modSchemeSelectMap = new HashMap<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject jo = dataJa.getJSONObject(i);
                String modelTypeId = jo.getString("fmodeltypeid");
                // The first scheme in the list becomes current only if no model type is selected
                // yet.
                if (StringUtils.isEmpty(this.ctx.getCurModelTypeId())) {
                    this.ctx.setCurModelTypeId(modelTypeId);
                }
                // Each scheme row is cached whole under its prefixed id, so later selections can
                // fill the labels without another remote call.
                modSchemeSelectMap.put(KEY_CACHE_PREF_MOD_SCHEME_SELECT_MAP + modelTypeId, jo.toJSONString());

                LocaleString comboItemText = new LocaleString(jo.getString("fmodeltypeidFname"));
                ComboItem comboItem = new ComboItem(comboItemText, modelTypeId);
                data.add(comboItem);
            }
            comboEdit.setComboItems(data);
            // All scheme rows are written to the page cache in one put after the loop.
            this.getCache().put(modSchemeSelectMap);

            // Shows the labels for the chosen scheme; an empty or null list skips this and leaves
            // the combo items unchanged.
            this.showCurrentModSelectAndFilterItem(this.ctx.getCurModelTypeId());
        }
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        RequestContext rc = RequestContext.get();
        // The tenant is resolved from the request's org, tenant and account ids and is used to
        // find the sub-service id.
        TenantDTO tenantDTO = this.tenantService().getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        String salesForecastAppId = this.dataAppService().getSalesForecastAppIdByPlatformCode();
        String subServiceId = this.dataAppService().getSubServiceId(rc.getOrgId(), tenantDTO.getTenantId(),
                salesForecastAppId);
        this.ctx.setSubServiceId(subServiceId);
        // Loads the schemes before the query, since loadChartData reads the current model type id
        // from the context.
        this.loadOnlineModelTypeList(rc);
        this.loadChartData(true, null);
        // Sets the combo to the model type chosen while loading the list.
        this.getModel().setValue(KEY_COMBO_MOD_SCHEME_SELECT, this.ctx.getCurModelTypeId());
    }

    /**
     * Builds the outlier query for the current scheme, stores it, clears the grid, fetches the
     * result and schedules the client callbacks that refresh the grid and hide the loading mask.
     */
    private void loadChartData(boolean isInit, FilterItemQuery filterItemQuery) {
        FormTools.showLoading(this.getView(), this.getView().getPageId(), null);
        if (filterItemQuery == null) {
            filterItemQuery = new FilterItemQuery();
        }
        // Values set here override any given on a passed query: outliers only, current model type
        // and sub-service, page 1 and quantity as the predict value type.
        filterItemQuery.setIsOutlier(IsOutlierEnum.YES.getId());
        filterItemQuery.setFmodeltypeid(this.ctx.getCurModelTypeId());
        filterItemQuery.setSubServiceId(this.ctx.getSubServiceId());
        filterItemQuery.setCurrent(1L);
        FilterItemDTO prevaluetypeDTO = new FilterItemDTO();
        prevaluetypeDTO.setId(PrevaluetypeEnum.FQTY.getId());
        prevaluetypeDTO.setName(PrevaluetypeEnum.FQTY.getName());
        filterItemQuery.setPrevaluetypeDTO(prevaluetypeDTO);
        List<FilterItemValuesDTO> filterItemValuesDTOList = new ArrayList<>();
        filterItemQuery.setFilterItemValuesDTOList(filterItemValuesDTOList);
        filterItemQuery.setQueryFieldList(Arrays.asList(QUERY_FIELD_LIST));

        // The context holds the same object as the current query and, when isInit is true, as the
        // default query too.
        this.ctx.setCurFilterItemQuery(filterItemQuery);
        if (isInit) {
            this.ctx.setDefaultFilterItemQuery(filterItemQuery);
        }

        // Callbacks are registered before the fetch; when they fire they either use the stored
        // result or poll again.
        this.getView().addClientCallBack(KEY_LOAD_ANA_LAST_DETAIL);
        this.getView().addClientCallBack(KEY_CHECK_AND_HIDE_LOADING);
        // Clearing sets the stored result to null, which the callbacks read as not ready.
        this.clearData();
        // Saves the page cache after clearing, so the null result is stored before the fetch.
        this.getCache().saveChanges();
        // Runs synchronously and always leaves a non-null result in the context, either the
        // success result or a fail result.
        this.loadAnaLastDetailFromRemote(filterItemQuery);
        this.getCache().saveChanges();
    }

    private void clearData() {
        this.ctx.setCurLastDetailBaseResult(null);
        BillList billList = this.getControl(KEY_BILL_LIST_AP_PREDICT_DETAIL);
        billList.clearData();
    }

    /**
     * Stores the result in the context; a failure or empty data stores a fail result instead of
     * null so polling callbacks stop.
     */
    private void loadAnaLastDetailFromRemote(FilterItemQuery filterItemQuery) {
        RequestContext rc = RequestContext.get();
        BaseResult baseResult = this.anaResultService()
                .getLastDetailOutlierList(rc.getOrgId(), filterItemQuery);
        if (baseResult != null && Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                && baseResult.getData() != null) {
            this.ctx.setCurLastDetailBaseResult(baseResult);
            this.refreshAnaLastDetail(baseResult, filterItemQuery);
        } else {
            // The empty fail result makes createListColumns add only the sequence column, and the
            // callbacks hide the loading mask and clear the grid.
            this.ctx.setCurLastDetailBaseResult(BaseResult.fail("", ""));
        }
    }

    /**
     * Reads records and the last update time from data.result; the grid refreshes on the query's
     * page when records exist and is cleared otherwise.
     */
    private void refreshAnaLastDetail(BaseResult baseResult, FilterItemQuery currentFilterItemQuery) {
        BillList billList = this.getControl(KEY_BILL_LIST_AP_PREDICT_DETAIL);
        if (billList == null) {
            return;
        }
        if (baseResult != null && Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                && baseResult.getData() != null) {
            this.ctx.setCurLastDetailBaseResult(baseResult);
            JSONObject dataJo = baseResult.getDataAsJSONObject();
            JSONObject resultJo = dataJo.getJSONObject("result");
            JSONArray recordsJa = resultJo.getJSONArray("records");
            // The update time comes from the result object and is shown as a tip on its label on
            // each refresh.
            String flastUpdateTime = resultJo.getString("flastUpdateTime");
            this.setLastUpdateTimeTips(flastUpdateTime);
            if (recordsJa != null && !recordsJa.isEmpty()) {
                // After loadChartData the page is always 1, since that method sets current to 1.
                billList.setPageIndex(currentFilterItemQuery.getCurrent().intValue());
                billList.refresh();
            } else {
                billList.clearData();
            }
        } else {
            billList.clearData();
        }
    }

    @Override
    public void createListColumns(BeforeCreateListColumnsArgs args) {
        List<IListColumn> columns = args.getListColumns();
        // Keeps only the first incoming column, the sequence column, and drops the rest before
        // adding the result's fields.
        IListColumn seqListColumn = columns.get(0);
        columns.clear();
        columns.add(seqListColumn);

        // Without a successful stored result, the grid keeps only the sequence column and the
        // field list in the context stays unchanged.
        BaseResult baseResult = this.ctx.getCurLastDetailBaseResult();
        if (baseResult != null && Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                && baseResult.getData() != null) {
            JSONObject dataJo = baseResult.getDataAsJSONObject();
            JSONArray fieldsJa = CommonUtil.emptyIfNull(dataJo.getJSONArray("fields"));

            List<String> summaryFieldList = Arrays.asList(AppConstants.PREDICT_DETAIL_SUMMARY_FIELD_ARR);
            List<String> fixedFieldList = Arrays.asList(AppConstants.PREDICT_DETAIL_FIXED_FIELD_ARR);
            List<String> fieldList = new ArrayList<>(10);
            for (int i = 0; i < fieldsJa.size(); i++) {
                JSONObject fieldsJo = fieldsJa.getJSONObject(i);
                String fieldIdStr = fieldsJo.getString("id");
                // Field ids are lower-cased, and a missing id becomes "", so list lookups and
                // column keys use lower case.
                String id = fieldIdStr != null ? fieldIdStr.toLowerCase() : "";

                fieldList.add(id);
                boolean allowOrder = fieldsJo.getBooleanValue("allowOrder");
                boolean allowFilter = fieldsJo.getBooleanValue("allowFilter");
                // Summary fields become decimal columns that are never fixed; other fields are
                // plain columns, fixed when in the fixed-field list.
                if (summaryFieldList.contains(id.toLowerCase())) {
                    // Column order is one plus the field's index, after the sequence column; e.g.
                    // field 0 gets seq 1.
                    DecimalListColumn listColumn = this.createDecimalListColumn(id, fieldsJo.getString("name"), i + 1, allowOrder, allowFilter);
                    listColumn.setParentViewKey(KEY_LIST_GRID_VIEW_PREDICT_DETAIL);
                    columns.add(listColumn);
                } else {
                    boolean isFixed = fixedFieldList.contains(id.toLowerCase());
                    ListColumn listColumn = this.createListColumn(id, fieldsJo.getString("name"), i + 1, allowOrder, allowFilter, isFixed);
                    listColumn.setParentViewKey(KEY_LIST_GRID_VIEW_PREDICT_DETAIL);
                    //id隐藏
                    if (StringUtils.equalsIgnoreCase(id, "id")) {
                        listColumn.setVisible(0);
                    }
                    columns.add(listColumn);
                }
            }
            // The mark column's seq is the field count plus 2, so with three fields (seq 1 to 3)
            // it gets 5, after every data column.
            ListOperationColumn listOperationColumn = this.createListOperationColumn(KEY_LIST_OP_COLUMN_MARK, ResManager.loadKDString("异常标注", "ModelAnaOutlierDetailListPlugin_0", "ai-ids-plugin", new Object[0]), fieldsJa.size() + 2);
            listOperationColumn.setParentViewKey(KEY_LIST_GRID_VIEW_PREDICT_DETAIL);
            columns.add(listOperationColumn);
            // Stores the lower-cased field ids in result order for other code that reads the
            // context.
            this.ctx.setPredictDetailFieldList(fieldList);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    /**
     * Creates a plain column whose key, field key and field name are all the given key.
     */
    private ListColumn createListColumn(String key, String caption, int colIndex, boolean allowOrder, boolean allowFilter,
                                        boolean isFixed) {
        ListColumn col = new ListColumn();
        this.setListColumnProperties(key, caption, colIndex, allowOrder, allowFilter, col, isFixed);
        return col;
    }

    /**
     * Creates a decimal column for summary fields, never fixed.
     */
    private DecimalListColumn createDecimalListColumn(String key, String caption, int colIndex, boolean allowOrder, boolean allowFilter) {
        DecimalListColumn col = new DecimalListColumn();
        this.setListColumnProperties(key, caption, colIndex, allowOrder, allowFilter, col, false);
        return col;
    }

    /**
     * Builds the fixed mark column with one item whose operation key raises the mark operation
     * handled in afterDoOperation.
     */
    private ListOperationColumn createListOperationColumn(String key, String caption, int colIndex) {
        ListOperationColumn col = new ListOperationColumn();
        col.setCaption(new LocaleString(caption));
        col.setListFieldKey(key);
        col.setKey(key);
        col.setFieldName(key);
        col.setSeq(colIndex);
        col.setWidth(new LocaleString("8%"));
        col.setFixed(true);
        col.setName(new LocaleString(ResManager.loadKDString("异常标注", "ModelAnaOutlierDetailListPlugin_0", "ai-ids-plugin", new Object[0])));
        List<OperationColItem> operationColItemList = new ArrayList<>();
        OperationColItem operationColItem = new OperationColItem();
        operationColItem.setOperationKey(KEY_OPERATE_KEY_MARK);
        operationColItem.setId(KEY_OPERATE_KEY_MARK);
        operationColItem.setOperationName(new LocaleString(ResManager.loadKDString("查看并标注", "ModelAnaOutlierDetailListPlugin_1", "ai-ids-plugin", new Object[0])));
        operationColItemList.add(operationColItem);
        col.setOperationColItems(operationColItemList);
        return col;
    }

    /**
     * Fills the properties shared by plain and decimal columns; every column gets a width of 8%.
     */
    private void setListColumnProperties(String key, String caption, int colIndex, boolean allowOrder,
                                         boolean allowFilter, ListColumn col, boolean isFixed) {
        col.setCaption(new LocaleString(caption));
        col.setListFieldKey(key);
        col.setKey(key);
        col.setFieldName(key);
        col.setSeq(colIndex);
        col.setWidth(new LocaleString("8%"));
        // Blank values in these columns can still be sorted and filtered.
        col.setBlankFieldCanOrderAndFilter(true);
        col.setColumnOrder(allowOrder);
        col.setColumnFilter(allowFilter);
        col.setFixed(isFixed);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // The view closes only when the unavailable-app message with this callback id is
        // cancelled; other results leave it open.
        if (StringUtils.equals(KEY_BTN_UN_ONLINE_OK, messageBoxClosedEvent.getCallBackId()) &&
                messageBoxClosedEvent.getResult() == MessageBoxResult.Cancel) {
            //不可用提示取消时关闭当前视图
            this.getView().close();
        }
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        String name = e.getName();
        if (StringUtils.isEmpty(name)) {
            return;
        }
        // The result is read once here and passed on, so both handlers see the same value for this
        // call.
        BaseResult detailBaseResult = this.ctx.getCurLastDetailBaseResult();
        switch (name) {
            case KEY_LOAD_ANA_LAST_DETAIL:
                this.clientCallBackLoadAnaLastDetail(name, detailBaseResult);
                break;

            case KEY_CHECK_AND_HIDE_LOADING:
                this.clientCallBackCheckAndHideLoading(name, detailBaseResult);
                break;

            default:
                break;
        }
    }

    /**
     * Returns a delay from 300 to 599 ms, a base of 300 plus a random 0 to 299, so repeated polls
     * do not all fire together.
     */
    private int getCallBackDuration() {
        return CALL_BACK_DEFAULT_DURATION + RandomUtils.nextInt(CALL_BACK_DEFAULT_DURATION);
    }

    /**
     * Hides the loading mask once a result exists; while the result is still null it schedules the
     * same callback again after a random delay.
     */
    private void clientCallBackCheckAndHideLoading(String name, BaseResult detailBaseResult) {
        if (detailBaseResult != null) {
            FormTools.hideLoading(this.getView(), this.getView().getPageId());
        } else {
            this.getView().addClientCallBack(name, this.getCallBackDuration());
        }
    }

    /**
     * Refreshes the grid from the stored result and current query once a result exists; otherwise
     * it polls again after a random delay.
     */
    private void clientCallBackLoadAnaLastDetail(String name, BaseResult detailBaseResult) {
        if (detailBaseResult != null) {
            FilterItemQuery currentFilterItemQuery = this.ctx.getCurFilterItemQuery();
            this.refreshAnaLastDetail(detailBaseResult, currentFilterItemQuery);
        } else {
            this.getView().addClientCallBack(name, this.getCallBackDuration());
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        if (e.getControl() != null) {
            return;
        }
    }


    /**
     * Adds a text tip with a fixed icon and a localized title to the last-update-time label, with
     * the given time string as its content.
     */
    private void setLastUpdateTimeTips(String lastUpdateTime) {
        // A new tip is added on every refresh.
        Label ftimeLabel = this.getControl(KEY_LABEL_LAST_UPDATE_TIME);
        // Create and configure a Tips object
        Tips tips = new Tips();
        tips.setShowIcon(true);
        tips.setType("text"); // Tips is of text type
        tips.setIconClassName(KEY_TIPS_FONT_ICON); // Set the icon
        tips.setTitle(new LocaleString(ResManager.loadKDString("数据更新时间", "Common_Last_Update_Time", "ai-ids-plugin", new Object[0]))); // Set the popup title
        tips.setContent(new LocaleString(lastUpdateTime)); // Set the popup content

        // Add the Tips object to the last update time label
        ftimeLabel.addTips(tips);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The check runs before the form opens, using the same tenant lookup as
        // afterCreateNewData.
        RequestContext rc = RequestContext.get();
        TenantDTO tenantDTO = this.tenantService().getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        String salesForecastAppId = this.dataAppService().getSalesForecastAppIdByPlatformCode();
        boolean isOnline = false;
        if (tenantDTO != null) {
            // The app counts as online only when a tenant is found and the service reports the
            // sales-forecast app as online for it.
            isOnline = this.dataAppService().appIsOnline(rc.getOrgId(), tenantDTO.getTenantId(), salesForecastAppId);
        }
        if (!isOnline) {
            // When offline, the open is cancelled, and if the source is a FormShowParameter, a
            // flag "is_online_" plus the form id is set to "false" in the parent page's cache.
            e.setCancel(true);
            Object source = e.getSource();
            if (!(source instanceof FormShowParameter)) {
                return;
            }
            FormShowParameter fsp = (FormShowParameter) source;
            String parentPageId = fsp.getParentPageId();
            // The flag goes into the parent page's cache and is saved at once, since this form
            // does not open.
            IdsPageCache parentCache = new IdsPageCache(parentPageId);
            parentCache.put("is_online_" + fsp.getFormId(), "false");
            parentCache.saveChanges();
        }
    }

}
