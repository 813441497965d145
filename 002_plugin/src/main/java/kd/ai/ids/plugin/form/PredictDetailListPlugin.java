/*
 * Queries prediction detail rows for the selected model and shows them in a list whose columns are
 * built from the server response. When the page opens, it checks that the sales forecast app is
 * online and resolves the sub-service id. It then fills the model and value-type combos, rebuilds
 * one filter control per dimension label and runs a first load. Each load builds a FilterItemQuery
 * from the date fields, combos and filter selections, fetches the result synchronously into the
 * shared ModelAnalysisContext, and registers two client callbacks that later refresh the list and
 * hide the loading mask. The context is built over the page cache and carries the current and
 * default query, model, value type and last result between requests; the column listener reads the
 * result back from it.
 */
package kd.ai.ids.plugin.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.ai.ids.core.cache.IdsPageCache;
import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.enumtype.ModelTypeIdEnum;
import kd.ai.ids.core.query.data.FilterItemDTO;
import kd.ai.ids.core.query.data.FilterItemQuery;
import kd.ai.ids.core.query.data.FilterItemValuesDTO;
import kd.ai.ids.core.query.label.LabelItem;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.ai.ids.core.utils.CommonUtil;
import kd.ai.ids.core.utils.DateUtils;
import kd.ai.ids.plugin.control.IdsFilterItemEdit;
import kd.ai.ids.plugin.tool.ControlTools;
import kd.ai.ids.plugin.tool.FormTools;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.list.BillList;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.events.CreateListColumnsListener;

import org.apache.commons.lang.math.RandomUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 预测明细查询
 *
 */
public class PredictDetailListPlugin extends BaseFormPlugin implements CreateListColumnsListener {
    /**
     * Prefix for page-cache keys that hold each model's scheme JSON, formed as prefix plus model
     * type id; written in loadOnlineModelTypeList and read in showCurrentModSelectAndFilterItem.
     */
    public static final String KEY_CACHE_PREF_MOD_SCHEME_SELECT_MAP = "modSchemeSelectMap_";
    /**
     * Client callback name that refreshes the list once a result is stored in the context; while
     * none is stored it re-queues itself.
     */
    public static final String KEY_LOAD_ANA_LAST_DETAIL = "LoadAnaLastDetail";
    /**
     * Client callback name that hides the loading mask once a result is present, polling in the
     * same way as the list refresh callback.
     */
    public static final String KEY_CHECK_AND_HIDE_LOADING = "CheckAndHideLoading";
    /**
     * Cache key whose value, when it equals a label id, makes that label's filter control
     * single-select in onGetControl.
     */
    public static final String KEY_PREDIMENTTYPE_LAST_LABEL_ID = "predimenttype_last_label_id";
    /**
     * Cache key for the list of every label id that has had a filter control on this page, across
     * all models shown; used to delete old controls and clear their selections.
     */
    public static final String KEY_PREDIMENTTYPE_ALL_LABEL_ID = "predimenttype_all_label_id";
    /**
     * Prefix for cache keys that store a label's display name, so onGetControl can caption a
     * control it rebuilds on a later request.
     */
    public static final String KEY_PREDIMENTTYPE_LABEL_NAME = "predimenttype_label_name_";
    public static final String KEY_PREDIMENTTYPE_PREV_LABEL_IDS = "predimenttype_prev_label_ids_";
    /**
     * 未开通提示的回调标识
     */
    private static final String KEY_BTN_UN_ONLINE_OK = "btnunonlineok";
    /**
     * 刷新
     */
    private static final String KEY_BTN_REFRESH = "btnrefresh";
    /**
     * 重置
     */
    private static final String KEY_BTN_RESET = "btnreset";
    /**
     * 模型下拉
     */
    private static final String KEY_COMBO_MODSCHEME_SELECT = "combomodschemeselect";
    /**
     * 维度标签
     */
    private static final String KEY_LABEL_ORG_DIM = "labelorgdim";
    /**
     * 维度标签
     */
    private static final String KEY_LABEL_PRODUCT_DIM = "labelproductdim";
    /**
     * 维度标签
     */
    private static final String KEY_LABEL_PREDICT_PERIOD = "labelpredictperiod";
    /**
     * 维度标签
     */
    private static final String KEY_LABEL_PREDICT_LENGTH = "labelpredictlength";
    /**
     * 维度标签
     */
    private static final String KEY_LABEL_PREDICT_VALUE = "labelpredictvalue";

    /**
     * Prefix of the dynamic filter control keys, formed as prefix, underscore and label id; the
     * panel and caption controls append "_panel" and "_label" to that key.
     */
    private static final String KEY_MULBD_PREFIX = "predimenttype";
    /**
     * 公共的预测方式
     */
    private static final String KEY_COMBO_FPREVALUETYPE = "combofprevaluetype";
    /**
     * 日期范围
     */
    private static final String KEY_DATARANGEEDIT_TIME = "daterangeedittime";
    /**
     * 单一日期
     */
    private static final String KEY_DATEEDIT_TIME = "dateedittime";
    /**
     * 更新时间
     */
    private static final String KEY_LABEL_LASTUPDATETIME = "labellastupdatetime";
    /**
     * 列表
     */
    private static final String KEY_BILLLISTAP_PREDICT_DETAIL = "billlistappredictdetail";
    private static final String KEY_LISTGRIDVIEW_PREDICT_DETAIL = "listgridviewpredictdetail";

    /**
     * Fields requested from the server with every query; loadChartData sets them on the query.
     */
    private static final String[] QUERY_FIELD_LIST = new String[]{"fpreperiod"
        , "flast_update_time"};

    /**
     * Shared state built over the page cache in initialize; it holds the current model, value
     * type, sub-service id, queries and last result between requests.
     */
    private ModelAnalysisContext ctx = null;
    /**
     * Guards listener registration on the list so it happens at most once per plugin instance,
     * even if initialize runs again.
     */
    private AtomicBoolean initBillListListener = new AtomicBoolean(false);
    /**
     * 客户端回调的基础间隔时间
     */
    private static final int CALL_BACK_DEFAULT_DURATION = 300;

    @Override
    public void initialize() {
        super.initialize();
        // The context must exist before any event handler runs, since nearly every handler reads
        // or writes it.
        ctx = new ModelAnalysisContext(getCache());
        // 预测明细查询列表的配置
        BillList billList = getControl(KEY_BILLLISTAP_PREDICT_DETAIL);
        billList.setBillFormId("ids_predict_details");
        billList.setEntityId("ids_predict_details");
        billList.setEntryEntity("ids_predict_details");
        // 只初始化监听器一次
        if (!initBillListListener.getAndSet(true)) {
            // 注册动态头
            billList.addCreateListColumnsListener(this);
            // The data provider is given this plugin's context, the same object that carries the
            // current query and the last result.
            billList.addCreateListDataProviderListener(args -> args.setListDataProvider(
                new ModelAnalysisLastDetailDataProvider().setCtx(ctx)));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(KEY_BTN_REFRESH, KEY_BTN_RESET);
    }

    // 定义按钮的事件,包括刷新和重置
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctl = (Control) evt.getSource();
        String btnKey = ctl.getKey();
        // Refresh reuses the current query and is not an init load. Reset clears everything and
        // reloads as init, which also makes the new query the default.
        switch (btnKey) {
            case KEY_BTN_REFRESH:
                loadChartData(false, ctx.getCurFilterItemQuery());
                break;
            case KEY_BTN_RESET:
                resetQueryCondition();
                loadChartData(true, null);
                break;
            default:
                break;
        }
    }

    // 清空过滤项并将查询条件恢复为默认值
    private void resetQueryCondition() {
        // Selections are cleared first, so the reload reads empty controls and sends "-1" for each
        // label.
        clearPredimentTypeFilterData();
        // 重置默认查询条件
        FilterItemQuery defaultFilterItemQuery = ctx.getDefaultFilterItemQuery();
        // The default query is null until the first init load has run. Otherwise it is changed in
        // place (page 1, no ordering, no filters) and then becomes the current query.
        if (defaultFilterItemQuery != null) {
            defaultFilterItemQuery.setCurrent(1L);
            defaultFilterItemQuery.setOrderByExpr(null);
            defaultFilterItemQuery.setFilters(null);
        }
        ctx.setCurFilterItemQuery(defaultFilterItemQuery);
        if (defaultFilterItemQuery != null) {
            // This setValue runs outside beginInit, so propertyChanged also writes this id into
            // ctx as the current value type.
            getModel().setValue(KEY_COMBO_FPREVALUETYPE, defaultFilterItemQuery.getPrevaluetypeDTO().getId());
            DateRangeEdit timeDateRangeEdit = this.getView().getControl(KEY_DATARANGEEDIT_TIME);
            String keyTimeStartDate = timeDateRangeEdit.getStartDateFieldKey();
            String keyTimeEndDate = timeDateRangeEdit.getEndDateFieldKey();
            // Both range ends and the single date are cleared, so the next load sends no start or
            // end time.
            getModel().setValue(keyTimeStartDate, null);
            getModel().setValue(keyTimeEndDate, null);
            // 时间过滤单独处理
            getModel().setValue(KEY_DATEEDIT_TIME, null);
        }
    }

    /**
     * 清空过滤项的选中数据
     */
    private void clearPredimentTypeFilterData() {
        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        // Walks every label id ever registered, not just the current model's, so the cached list
        // and selection entries of earlier models' labels are dropped too.
        List<String> allLabelIdList = getCache().getAsList(KEY_PREDIMENTTYPE_ALL_LABEL_ID, String.class);
        for (String key : allLabelIdList) {
            getCache().remove("ListData_" + key);
            getCache().remove("SelectedList_" + key);
            // Empties the field's client-side value so the page shows no selection, matching the
            // removed cache entries.
            clientViewProxy.setFieldProperty(KEY_MULBD_PREFIX + "_" + key, "v", new Object[0]);
        }
    }

    /**
     * Appends one filter entry for the label, built from the numbers selected in its dynamic
     * control. With nothing selected the value is "-1"; selections A01 and A02 give "A01,A02".
     */
    private void buildFilterItemValuesDTOList(List<FilterItemValuesDTO> filterItemValuesDTOList, String labelId) {
        String fieldKey = KEY_MULBD_PREFIX + "_" + labelId;
        IdsFilterItemEdit edit = getControl(fieldKey);
        List<String> numberList = edit.getSelectedNumberList();
        FilterItemValuesDTO filterItem = new FilterItemValuesDTO();
        filterItem.setLabelId(labelId);
        String values = "-1";
        if (numberList != null && !numberList.isEmpty()) {
            values = String.join(",", numberList);
        }
        filterItem.setValues(values);
        filterItemValuesDTOList.add(filterItem);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();

        // 模型下拉变化自动刷新图表
        if (StringUtils.equalsIgnoreCase(name, KEY_COMBO_MODSCHEME_SELECT)) {
            // A cleared combo gives an empty id, which shows the range date field. The reset runs
            // before the new model's filters are built, so the old controls' selections are
            // cleared before initPreDimentType deletes them.
            String fmodeltypeid = changeData[0].getNewValue() != null ? changeData[0].getNewValue().toString() : "";
            setDateFilterVisible(fmodeltypeid);
            // 切换模型时，重置查询条件
            resetQueryCondition();
            // 显示当前模型选择信息
            showCurrentModSelectAndFilterItem(fmodeltypeid);
            // Loads as init with a fresh query, so this result also becomes the default that a
            // later reset falls back to.
            loadChartData(true, null);
        } else if (StringUtils.equalsIgnoreCase(name, KEY_COMBO_FPREVALUETYPE)) {
            String fprevaluetype = changeData[0].getNewValue() != null ? changeData[0].getNewValue().toString() : "";
            // Only records the chosen value type; nothing reloads until refresh or another load.
            ctx.setCurPreValueType(fprevaluetype);
        }
    }

    /**
     * 根据模型类型显示或隐藏日期组件
     *
     * @param fmodeltypeid 模型id
     */
    private void setDateFilterVisible(String fmodeltypeid) {
        // 该模型只使用单一日期
        if (StringUtils.equalsIgnoreCase(fmodeltypeid, ModelTypeIdEnum.znsj001010.getId())) {
            // This model type shows a single date field, and loadChartData then uses it as both
            // start and end date.
            this.getView().setVisible(true, KEY_DATEEDIT_TIME);
            this.getView().setVisible(false, KEY_DATARANGEEDIT_TIME);
        } else {
            this.getView().setVisible(false, KEY_DATEEDIT_TIME);
            this.getView().setVisible(true, KEY_DATARANGEEDIT_TIME);
        }
    }

    private void showCurrentModSelectAndFilterItem(String modelTypeId) {
        // Reads the scheme JSON cached for the model. With no cached entry it returns early, so
        // neither the labels nor the filter controls are rebuilt.
        String s = getCache().get(KEY_CACHE_PREF_MOD_SCHEME_SELECT_MAP + modelTypeId);
        if (StringUtils.isEmpty(s)) {
            return;
        }
        JSONObject modSchemeSelectJo = JSON.parseObject(s);
        if (modSchemeSelectJo != null) {
            String orgDimName = modSchemeSelectJo.getString("fpredimentypeOrgFname");
            String productDimName = modSchemeSelectJo.getString("fpredimentypeProductFname");
            String predictPeriodName = modSchemeSelectJo.getString("fpretimetypeFname");
            String predictLengthName = modSchemeSelectJo.getString("ftn");
            String predictValueName = modSchemeSelectJo.getString("fprevaluetypeFname");
            setLabelText(KEY_LABEL_ORG_DIM, orgDimName);
            setLabelText(KEY_LABEL_PRODUCT_DIM, productDimName);
            setLabelText(KEY_LABEL_PREDICT_PERIOD, predictPeriodName);
            setLabelText(KEY_LABEL_PREDICT_LENGTH, predictLengthName);
            setLabelText(KEY_LABEL_PREDICT_VALUE, predictValueName);

            // Filter controls are rebuilt only after the info labels are set from the same cached
            // scheme.
            loadAnaResultsFilterItem(modelTypeId);
        }
    }


    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
    }

    // 获取已上线模型的下拉数据，并将其展示在表单中
    private void loadOnlineModelTypeList(RequestContext rc) {
        // With no schemes returned, the combo stays empty, no model is chosen and no filter
        // controls are built.
        JSONArray dataJa = anaResultService().getSchemeList(rc.getOrgId(), ctx.getSubServiceId());
        if (dataJa == null || dataJa.isEmpty()) {
            return;
        }
        ComboEdit comboEdit = getControl(KEY_COMBO_MODSCHEME_SELECT);
        int len = dataJa.size();
        List<ComboItem> data = new ArrayList<>(len);
        Map<String, String> modSchemeSelectMap = new HashMap<>(len);
        for (int i = 0; i < len; i++) {
            JSONObject jo = dataJa.getJSONObject(i);
            String modelTypeId = jo.getString("fmodeltypeid");
            // The first scheme becomes the current model only when none is set, so a model carried
            // in by a passed-in query is kept.
            if (StringUtils.isEmpty(ctx.getCurModelTypeId())) {
                ctx.setCurModelTypeId(modelTypeId);
            }
            modSchemeSelectMap.put(KEY_CACHE_PREF_MOD_SCHEME_SELECT_MAP + modelTypeId, jo.toJSONString());
            LocaleString comboItemText = new LocaleString(jo.getString("fmodeltypeidFname"));
            ComboItem comboItem = new ComboItem(comboItemText, modelTypeId);
            data.add(comboItem);
        }
        comboEdit.setComboItems(data);
        // 保存到缓存
        getCache().put(modSchemeSelectMap);
        setDateFilterVisible(ctx.getCurModelTypeId());
        showCurrentModSelectAndFilterItem(ctx.getCurModelTypeId());
    }

    /**
     * @param fmodeltypeid 模型id
     */
    private void loadAnaResultsFilterItem(String fmodeltypeid) {
        // The model is made current before fetching, so the filter controls built next, and
        // onGetControl on later requests, use it.
        ctx.setCurModelTypeId(fmodeltypeid);
        RequestContext rc = RequestContext.get();
        JSONObject dataJo = anaResultService().getFilterItem(
            rc.getOrgId(), ctx.getSubServiceId(), fmodeltypeid, true);
        // With no filter data returned, the old controls stay in place and ctx's label list is
        // left unchanged.
        if (dataJo == null) {
            return;
        }
        JSONArray predimenttypeArray = dataJo.getJSONArray("predimenttypeArray");
        JSONArray fprevaluetypeArray = dataJo.getJSONArray("fprevaluetypeArray");
        initPreDimentType(predimenttypeArray);
        initPreValueTypeCombo(fprevaluetypeArray);
    }

    private void initPreDimentType(JSONArray predimentTypeArray) {
        List<String> filterLabelIdList = new ArrayList<>();
        // Holds every label id seen on this page. New ids are added and the list is saved back, so
        // later calls also delete controls that belonged to earlier models.
        final List<String> allLabelIdList = getCache().getAsList(KEY_PREDIMENTTYPE_ALL_LABEL_ID, String.class);
        Container panel = getControl("flexpanelap3");
        // Each label has three controls to remove: its panel, its caption and the field itself.
        // Label 10, for example, gives predimenttype_10_panel, predimenttype_10_label and
        // predimenttype_10.
        String[] deleteControls = allLabelIdList.stream().flatMap(s -> {
            String key = KEY_MULBD_PREFIX + "_" + s;
            return Stream.of(key + "_panel", key + "_label", key);
        }).toArray(String[]::new);
        panel.deleteControls(deleteControls);
        if (predimentTypeArray != null && !predimentTypeArray.isEmpty()) {
            int index = 0;
            int len = predimentTypeArray.size();
            for (int i = 0; i < len; i++) {
                JSONObject jo = predimentTypeArray.getJSONObject(i);
                String labelId = jo.getString("labelId");
                String fieldKey = KEY_MULBD_PREFIX + "_" + labelId;
                String showText = jo.getString("labelName");
                // Caches the label name so onGetControl can caption the control on later requests.
                getCache().put(KEY_PREDIMENTTYPE_LABEL_NAME + labelId, showText);
                filterLabelIdList.add(labelId);
                if (!allLabelIdList.contains(labelId)) {
                    allLabelIdList.add(labelId);
                }
                Map<String, Object> control = ControlTools.createMulBaseDataControl(fieldKey, showText);
                // Inserting at a rising index keeps the controls in server order at the start of
                // the panel.
                panel.insertControls(index, Collections.singletonList(control));
                index++;
            }
        }

        getCache().put(KEY_PREDIMENTTYPE_ALL_LABEL_ID, allLabelIdList);
        // Only the labels of this response go into ctx, and loadChartData builds filter entries
        // from this list.
        ctx.setPreDimentTypeFilterLabelIdList(filterLabelIdList);
    }


    private void initPreValueTypeCombo(JSONArray fprevaluetypeArray) {
        if (fprevaluetypeArray == null || fprevaluetypeArray.isEmpty()) {
            return;
        }
        // Only the first entry's "value" array is used; when it is missing or empty, the combo
        // keeps its earlier items.
        JSONObject jo = fprevaluetypeArray.getJSONObject(0);
        JSONArray valueJa = jo.getJSONArray("value");
        if (valueJa == null || valueJa.isEmpty()) {
            return;
        }
        ComboEdit comboEdit = getControl(KEY_COMBO_FPREVALUETYPE);
        List<ComboItem> data = new ArrayList<>(valueJa.size());
        for (int i = 0; i < valueJa.size(); i++) {
            JSONObject valueJo = valueJa.getJSONObject(i);
            String id = valueJo.getString("id");
            String name = valueJo.getString("name");
            // The first option becomes the current value type only when none is set, so a value
            // passed in or picked earlier is kept.
            if (i == 0 && StringUtils.isEmpty(ctx.getCurPreValueType())) {
                ctx.setCurPreValueType(id);
            }
            ComboItem comboItem = new ComboItem(new LocaleString(name), id);
            data.add(comboItem);
        }
        comboEdit.setComboItems(data);
    }

    /**
     * 此处是页面初始化的模块
     *
     * @param e event object
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // A caller can pass a serialized FilterItemQuery. Its model, value type and dates are
        // restored before the combos are filled, so they take precedence over the defaults.
        String filterItemQueryStr = (String) formShowParameter.getCustomParam("filterItemQuery");
        FilterItemQuery filterItemQuery = null;
        if (StringUtils.isNotEmpty(filterItemQueryStr)) {
            filterItemQuery = JSON.toJavaObject(
                JSON.parseObject(filterItemQueryStr), FilterItemQuery.class);
            ctx.setCurFilterItemQuery(filterItemQuery);
            ctx.setCurModelTypeId(filterItemQuery.getFmodeltypeid());
            ctx.setCurPreValueType(filterItemQuery.getPrevaluetypeDTO().getId());
            DateRangeEdit timeDateRangeEdit = this.getView().getControl(KEY_DATARANGEEDIT_TIME);
            String keyTimeStartDate = timeDateRangeEdit.getStartDateFieldKey();
            String keyTimeEndDate = timeDateRangeEdit.getEndDateFieldKey();
            // Dates are parsed with the same yyyy-MM-dd pattern that loadChartData formats them
            // with.
            getModel().setValue(keyTimeStartDate, DateUtils.parseDate(filterItemQuery.getStartTime()
                , "yyyy-MM-dd"));
            getModel().setValue(keyTimeEndDate, DateUtils.parseDate(filterItemQuery.getEndTime()
                , "yyyy-MM-dd"));
            // For the single-date model the start date also goes into the single date field, which
            // loadChartData reads for that model.
            if (StringUtils.equalsIgnoreCase(filterItemQuery.getFmodeltypeid(), ModelTypeIdEnum.znsj001010.getId())) {
                getModel().setValue(KEY_DATEEDIT_TIME, DateUtils.parseDate(filterItemQuery.getStartTime()
                    , "yyyy-MM-dd"));
            }
        }
        RequestContext rc = RequestContext.get();
        TenantDTO tenantDTO = tenantService().getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        String salesForecastAppId = dataAppService().getSalesForecastAppIdByPlatformCode();
        String subServiceId = dataAppService().getSubServiceId(
            rc.getOrgId(), tenantDTO.getTenantId(), salesForecastAppId);
        // The sub-service id must be in ctx before models, filters and data are loaded, since each
        // of those server calls passes it.
        ctx.setSubServiceId(subServiceId);
        loadOnlineModelTypeList(rc);
        // The passed-in query, or null, is loaded as init, so its filter values are written back
        // into the filter controls and it becomes the default query.
        loadChartData(true, filterItemQuery);
        // Combo values are set after loading so the context values become the selection; beginInit
        // keeps setValue from running propertyChanged, whose reset would drop the passed-in query.
        getModel().beginInit();
        getModel().setValue(KEY_COMBO_MODSCHEME_SELECT, ctx.getCurModelTypeId());
        getModel().setValue(KEY_COMBO_FPREVALUETYPE, ctx.getCurPreValueType());
        getModel().endInit();
    }

    private void loadChartData(boolean isInit, FilterItemQuery filterItemQuery) {
        // A new query is made when none is given. Dates, model, sub-service, page, value type,
        // filters and fields are always overwritten, so only other settings of a given query, such
        // as ordering, carry over.
        if (filterItemQuery == null) {
            filterItemQuery = new FilterItemQuery();
        }
        // 读取日期条件，单一日期的模型特殊处理
        DateRangeEdit timeDateRangeEdit = this.getView().getControl(KEY_DATARANGEEDIT_TIME);
        String keyTimeStartDate = timeDateRangeEdit.getStartDateFieldKey();
        String keyTimeEndDate = timeDateRangeEdit.getEndDateFieldKey();
        Date timeStartDate = (Date) getModel().getValue(keyTimeStartDate);
        Date timeEndDate = (Date) getModel().getValue(keyTimeEndDate);
        // For the single-date model both ends read the single date field, so one chosen day is
        // sent as both start and end time; a null date sends no time.
        if (StringUtils.equalsIgnoreCase(filterItemQuery.getFmodeltypeid(), ModelTypeIdEnum.znsj001010.getId())) {
            timeStartDate = (Date) getModel().getValue(KEY_DATEEDIT_TIME);
            timeEndDate = (Date) getModel().getValue(KEY_DATEEDIT_TIME);
        }
        if (timeStartDate != null) {
            filterItemQuery.setStartTime(DateFormatUtils.format(timeStartDate, "yyyy-MM-dd"));
        } else {
            filterItemQuery.setStartTime(null);
        }
        if (timeEndDate != null) {
            filterItemQuery.setEndTime(DateFormatUtils.format(timeEndDate, "yyyy-MM-dd"));
        } else {
            filterItemQuery.setEndTime(null);
        }
        filterItemQuery.setFmodeltypeid(ctx.getCurModelTypeId());
        filterItemQuery.setSubServiceId(ctx.getSubServiceId());
        // Every load asks for the first page.
        filterItemQuery.setCurrent(1L);
        // 下拉选择数据
        FilterItemDTO prevaluetypeDTO = new FilterItemDTO();
        prevaluetypeDTO.setId(ctx.getCurPreValueType());
        // The display name comes from a fixed map in AppConstants; an id missing from it gives a
        // null name.
        prevaluetypeDTO.setName(AppConstants.prevaluetypeFilterKvMap.get(ctx.getCurPreValueType()));
        filterItemQuery.setPrevaluetypeDTO(prevaluetypeDTO);

        // 过滤项数据
        List<FilterItemValuesDTO> filterItemValuesDTOList = new ArrayList<>();
        // On an init load with a filter list, each label's values are first written into its
        // control, so the entries built below read them back. Collectors.toMap throws
        // IllegalStateException if a label id repeats in that list.
        if (isInit && filterItemQuery.getFilterItemValuesDTOList() != null) {
            // 回填默认值
            Map<String, FilterItemValuesDTO> filterItemValuesDTOMap =
                filterItemQuery.getFilterItemValuesDTOList().stream().collect(
                    Collectors.toMap(FilterItemValuesDTO::getLabelId, filterItemValuesDTO -> filterItemValuesDTO));
            for (String labelId : filterItemValuesDTOMap.keySet()) {
                String values = filterItemValuesDTOMap.get(labelId).getValues();
                String fieldKey = KEY_MULBD_PREFIX + "_" + labelId;
                IdsFilterItemEdit edit = getControl(fieldKey);
                edit.setItemByNumber(values, 0);
            }
        }
        // Entries follow ctx's label list, so one entry is sent for each filter control of the
        // current model, in server order.
        for (String labelId : ctx.getPreDimentTypeFilterLabelIdList()) {
            buildFilterItemValuesDTOList(filterItemValuesDTOList, labelId);
        }

        filterItemQuery.setFilterItemValuesDTOList(filterItemValuesDTOList);
        filterItemQuery.setQueryFieldList(Arrays.asList(QUERY_FIELD_LIST));

        // Stored before loading, so the callbacks and onGetControl see this query; an init load
        // also keeps it as the default for reset.
        ctx.setCurFilterItemQuery(filterItemQuery);
        if (isInit) {
            ctx.setDefaultFilterItemQuery(filterItemQuery);
        }
        // The mask stays up until the check-and-hide callback finds a result in ctx.
        FormTools.showLoading(getView(), getView().getPageId(), null);
        getView().addClientCallBack(KEY_LOAD_ANA_LAST_DETAIL);
        getView().addClientCallBack(KEY_CHECK_AND_HIDE_LOADING);

        // Clearing sets ctx's result to null, and both callbacks keep re-queuing while it stays
        // null.
        clearData();
        // This save persists the new query and the cleared result even if the remote call below
        // throws.
        getCache().saveChanges();
        // 加载数据放在最后
        // The remote load runs after the callbacks are registered and the cache is saved, and
        // always leaves a non-null result (a failure result on error) so polling ends.
        loadAnaLastDetailFromRemote(filterItemQuery);
        // This second save persists the result that the remote load put into ctx.
        getCache().saveChanges();
    }

    private void clearData() {
        ctx.setCurLastDetailBaseResult(null);
        // Empties the list so rows from the previous query do not stay visible while loading.
        BillList billList = getControl(KEY_BILLLISTAP_PREDICT_DETAIL);
        billList.clearData();
    }

    private void loadAnaLastDetailFromRemote(FilterItemQuery filterItemQuery) {
        RequestContext rc = RequestContext.get();
        BaseResult baseResult = anaResultService().getLastDetailList(
            rc.getOrgId(), filterItemQuery);
        // A missing, non-success or data-less response is stored as a failure result, never as
        // null, so both polling callbacks stop and the list is cleared.
        if (baseResult == null || !Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
            || baseResult.getData() == null) {
            ctx.setCurLastDetailBaseResult(BaseResult.fail("", ""));
        } else {
            ctx.setCurLastDetailBaseResult(baseResult);
        }
    }

    private void refreshAnaLastDetail(BaseResult baseResult, FilterItemQuery currentFilterItemQuery) {
        BillList billList = getControl(KEY_BILLLISTAP_PREDICT_DETAIL);
        if (billList == null) {
            return;
        }
        // A failure result only clears the list and leaves the last update-time tip as it was.
        if (baseResult == null || !Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
            || baseResult.getData() == null) {
            billList.clearData();
        } else {
            ctx.setCurLastDetailBaseResult(baseResult);
            JSONObject dataJo = baseResult.getDataAsJSONObject();
            JSONObject resultJo = dataJo.getJSONObject("result");
            JSONArray recordsJa = resultJo.getJSONArray("records");
            // Reads data.result.records and data.result.flastUpdateTime; the tip is updated even
            // when there are no records.
            String flastUpdateTime = resultJo.getString("flastUpdateTime");
            setLastUpdateTimeTips(flastUpdateTime);
            if (recordsJa != null && !recordsJa.isEmpty()) {
                // 刷新列表
                billList.setPageIndex(currentFilterItemQuery.getCurrent().intValue());
                billList.refresh();
            } else {
                billList.clearData();
            }
        }
    }

    @Override
    public void createListColumns(BeforeCreateListColumnsArgs args) {
        List<IListColumn> columns = args.getListColumns();
        // The first column is kept and the rest are dropped, so every rebuild starts from the
        // result now in ctx; without a successful result only that column remains.
        IListColumn seqListColumn = columns.get(0);
        columns.clear();
        columns.add(seqListColumn);
        BaseResult baseResult = ctx.getCurLastDetailBaseResult();
        if (baseResult == null || !Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
            || baseResult.getData() == null) {
            return;
        }
        // 获取动态列
        JSONObject dataJo = baseResult.getDataAsJSONObject();
        JSONArray fieldsJa = CommonUtil.emptyIfNull(dataJo.getJSONArray("fields"));
        List<String> summaryFieldList = Arrays.asList(AppConstants.PREDICT_DETAIL_SUMMARY_FIELD_ARR);
        List<String> fieldList = new ArrayList<>(10);
        // Field ids are lowercased, and ids found in the summary array get decimal columns while
        // others get plain ones. Seq is position plus one because the kept first column comes
        // first: the second field gets seq 2.
        for (int i = 0; i < fieldsJa.size(); i++) {
            JSONObject fieldsJo = fieldsJa.getJSONObject(i);
            String fieldIdStr = fieldsJo.getString("id");
            String id = fieldIdStr != null ? fieldIdStr.toLowerCase() : "";
            fieldList.add(id);
            boolean allowOrder = fieldsJo.getBooleanValue("allowOrder");
            boolean allowFilter = fieldsJo.getBooleanValue("allowFilter");
            if (summaryFieldList.contains(id.toLowerCase())) {
                DecimalListColumn listColumn = createDecimalListColumn(id, fieldsJo.getString("name")
                    , i + 1, allowOrder, allowFilter);
                listColumn.setParentViewKey(KEY_LISTGRIDVIEW_PREDICT_DETAIL);
                columns.add(listColumn);
            } else {
                ListColumn listColumn = createListColumn(id, fieldsJo.getString("name")
                    , i + 1, allowOrder, allowFilter);
                listColumn.setParentViewKey(KEY_LISTGRIDVIEW_PREDICT_DETAIL);
                columns.add(listColumn);
            }
        }
        // The lowercased ids, in server order, are kept in ctx.
        ctx.setPredictDetailFieldList(fieldList);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    private ListColumn createListColumn(String key, String caption, int colIndex
        , boolean allowOrder, boolean allowFilter) {
        ListColumn col = new ListColumn();
        setListColumnProperties(key, caption, colIndex, allowOrder, allowFilter, col);
        return col;
    }

    private DecimalListColumn createDecimalListColumn(String key, String caption, int colIndex
        , boolean allowOrder, boolean allowFilter) {
        DecimalListColumn col = new DecimalListColumn();
        col.setSummary(1);
        setListColumnProperties(key, caption, colIndex, allowOrder, allowFilter, col);
        return col;
    }

    private void setListColumnProperties(String key, String caption, int colIndex, boolean allowOrder,
        boolean allowFilter, ListColumn col) {
        col.setCaption(new LocaleString(caption));
        col.setListFieldKey(key);
        col.setKey(key);
        col.setFieldName(key);
        col.setSeq(colIndex);
        col.setWidth(new LocaleString("8%"));
        col.setBlankFieldCanOrderAndFilter(true);
        col.setColumnOrder(allowOrder);
        col.setColumnFilter(allowFilter);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only Cancel on the not-online message closes the page; any other answer leaves it open.
        if (StringUtils.equals(KEY_BTN_UN_ONLINE_OK, messageBoxClosedEvent.getCallBackId()) &&
            messageBoxClosedEvent.getResult() == MessageBoxResult.Cancel) {
            getView().close();
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        RequestContext rc = RequestContext.get();
        TenantDTO tenantDTO = tenantService().getTenantDTO(rc.getOrgId(),
            rc.getTenantId(), rc.getAccountId());
        // 销售预测应用
        String salesForecastAppId = dataAppService().getSalesForecastAppIdByPlatformCode();
        // A missing tenant counts as not online.
        boolean isOnline = false;
        if (tenantDTO != null) {
            isOnline = dataAppService().appIsOnline(rc.getOrgId(),
                tenantDTO.getTenantId(), salesForecastAppId);
        }
        // 如果没有开通
        if (!isOnline) {
            // Opening is cancelled. When the event source is a FormShowParameter, a "false" flag
            // keyed by the form id is also saved in the parent page's cache.
            e.setCancel(true);
            Object source = e.getSource();
            if (!(source instanceof FormShowParameter)) {
                return;
            }
            FormShowParameter fsp = (FormShowParameter) source;
            String parentPageId = fsp.getParentPageId();
            IdsPageCache parentCache = new IdsPageCache(parentPageId);
            parentCache.put("is_online_" + fsp.getFormId(), "false");
            parentCache.saveChanges();
        }
    }

    // 处理客户端的回调事件
    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        String name = e.getName();
        if (StringUtils.isEmpty(name)) {
            return;
        }
        // Both callbacks read the same stored result, and a null result means the load has not
        // finished.
        BaseResult detailBaseResult = ctx.getCurLastDetailBaseResult();
        switch (name) {
            case KEY_LOAD_ANA_LAST_DETAIL:
                clientCallBackLoadAnaLastDetail(name, detailBaseResult);
                break;
            case KEY_CHECK_AND_HIDE_LOADING:
                clientCallBackCheckAndHideLoading(name, detailBaseResult);
                break;
            default:
                break;
        }
    }

    /**
     * 获取回调等待间隔
     *
     */
    private int getCallBackDuration() {
        // RandomUtils.nextInt(n) returns 0 to n-1, so each retry waits between 300 and 599
        // milliseconds.
        return CALL_BACK_DEFAULT_DURATION + RandomUtils.nextInt(CALL_BACK_DEFAULT_DURATION);
    }

    private void clientCallBackCheckAndHideLoading(String name, BaseResult detailBaseResult) {
        // Polls until a result is present, then hides the mask; a stored failure result also ends
        // the polling.
        if (detailBaseResult != null) {
            FormTools.hideLoading(getView(), getView().getPageId());
        } else {
            getView().addClientCallBack(name, getCallBackDuration());
        }
    }

    // 客户端回调，检查数据加载的状态，已加载则刷新列表，否则稍后再次回调
    private void clientCallBackLoadAnaLastDetail(String name, BaseResult detailBaseResult) {
        // Once any result is present the list refresh runs, and refreshAnaLastDetail decides
        // between showing rows and clearing.
        if (detailBaseResult != null) {
            FilterItemQuery currentFilterItemQuery = ctx.getCurFilterItemQuery();
            refreshAnaLastDetail(detailBaseResult, currentFilterItemQuery);
        } else {
            getView().addClientCallBack(name, getCallBackDuration());
        }
    }

    // 获取控件时触发，用于创建动态添加的过滤项控件
    @Override
    public void onGetControl(OnGetControlArgs e) {
        //  若控件无法通过 内置api 被找到,且key 以过滤项前缀开头，则进行自定义设定
        if (e.getControl() != null) {
            return;
        }
        String key = e.getKey();
        String[] keySplit = key.split("_");
        // Keys are split on "_", so predimenttype_10 gives label id 10; a key with any other first
        // part is left unresolved.
        if (keySplit.length > 1 && KEY_MULBD_PREFIX.equals(keySplit[0])) {
            String labelId = keySplit[1];
            IdsFilterItemEdit edit = new IdsFilterItemEdit();
            edit.setKey(key);
            edit.setView(getView());
            LabelItem item = new LabelItem();
            item.setId(labelId);
            item.setName(getCache().get(KEY_PREDIMENTTYPE_LABEL_NAME + labelId));
            edit.setLabel(item);
            edit.setSubServiceId(ctx.getSubServiceId());
            edit.setModelTypeId(ctx.getCurModelTypeId());
            // Only the label whose id equals the cached last-label value is single-select; every
            // other label allows multiple selections.
            edit.setMultiSelect(!Objects.equals(labelId, getCache().get(KEY_PREDIMENTTYPE_LAST_LABEL_ID)));
            List<String> labelIdList = new ArrayList<>();
            // The previous labels are those of every entry in the current query's filter list
            // except the last; entries for labels 1, 2 and 3 give 1 and 2, whatever this control's
            // own label is.
            FilterItemQuery curFilterItemQuery = ctx.getCurFilterItemQuery();
            // A passed-in query may hold no filter list; then no label precedes this one.
            if (curFilterItemQuery != null && curFilterItemQuery.getFilterItemValuesDTOList() != null) {
                List<FilterItemValuesDTO> filterItemValuesDTOList = curFilterItemQuery.getFilterItemValuesDTOList();
                for (int i = 0; i < filterItemValuesDTOList.size(); i++) {
                    if (i != filterItemValuesDTOList.size() - 1) {
                        FilterItemValuesDTO filterItemValuesDTO = filterItemValuesDTOList.get(i);
                        labelIdList.add(filterItemValuesDTO.getLabelId());
                    }
                }

            }
            edit.setPrevLabelId(labelIdList);
            edit.setPageCache(getCache());
            e.setControl(edit);
        }
    }

    /**
     * Attaches a text tip showing the server's last update time to the update-time label, and runs
     * on each successful refresh.
     */
    private void setLastUpdateTimeTips(String lastUpdateTime) {
        Label ftimeLabel = getControl(KEY_LABEL_LASTUPDATETIME);
        Tips tips = new Tips();

        tips.setShowIcon(true);
        tips.setType("text");
        tips.setIconClassName("kdfont kdfont-Toast-tishi");
        tips.setTitle(new LocaleString("数据更新时间"));
        tips.setContent(new LocaleString(lastUpdateTime));
        ftimeLabel.addTips(tips);
    }
}
