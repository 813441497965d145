/*
 * Drives a forecast-result analysis page. Before opening, it cancels the form when the
 * sales-forecast app is not online for the tenant. After data creation it resolves the sub-service
 * id, fills the model-scheme combo from a remote list, builds one filter control per dimension
 * label and loads two trend charts. Chart data is fetched on background threads that write results
 * through a context built over the page cache. Three client callbacks poll that context,
 * re-registering themselves with a random delay until data arrives, then draw the charts and hide
 * the loading mask. Changing the scheme or pressing reset rebuilds the default query and reloads,
 * and clicking the recent-trend chart opens a detail list limited to the clicked period.
 */
package kd.ai.ids.plugin.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import kd.ai.ids.core.cache.IdsPageCache;
import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.query.data.FilterItemDTO;
import kd.ai.ids.core.query.data.FilterItemQuery;
import kd.ai.ids.core.query.data.FilterItemValuesDTO;
import kd.ai.ids.core.query.label.LabelItem;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.ai.ids.core.utils.DateUtils;
import kd.ai.ids.core.utils.ThreadUtils;
import kd.ai.ids.plugin.control.IdsFilterItemEdit;
import kd.ai.ids.plugin.tool.ControlTools;
import kd.ai.ids.plugin.tool.FormTools;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;

import org.apache.commons.lang.math.RandomUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * description:
 *   模型结果分析页面插件
 */
public class ModelAnalysisFormPlugin extends BaseFormPlugin implements BeforeBindDataListener {

    /**
     * Prefix for page-cache keys, completed with a model type id, each holding one scheme row as
     * JSON; written in loadOnlineModelTypeList and read back for the labels and the explain
     * dialog.
     */
    public static final String KEY_CACHE_PREF_MOD_SCHEME_SELECT_MAP = "modSchemeSelectMap_";
    /**
     * Names of the three client callbacks registered by loadChartData and dispatched in
     * clientCallBack.
     */
    public static final String KEY_LOAD_ANA_YEAR_TREND = "LoadAnaYearTrend";
    public static final String KEY_LOAD_ANA_LAST_TREND = "LoadAnaLastTrend";
    /**
     * Sentinel stored in place of trend data when a remote fetch returns null, so polling stops
     * because the value is non-empty, while the chart is left cleared.
     */
    public static final String KEY_ERROR_DATA = "error";
    public static final String KEY_CHECK_AND_HIDE_LOADING = "CheckAndHideLoading";
    /**
     * Cache key for the label id of the current scheme's last dimension, whose filter control is
     * single-select.
     */
    public static final String KEY_PREDIMENTTYPE_LAST_LABEL_ID = "predimenttype_last_label_id";
    /**
     * Cache key for the list of every label id whose controls were created on this page; the list
     * only grows and is used to delete old controls and clear their cached selections.
     */
    public static final String KEY_PREDIMENTTYPE_ALL_LABEL_ID = "predimenttype_all_label_id";
    /**
     * Prefix for cache keys mapping a label id to its display name, read when onGetControl builds
     * the control.
     */
    public static final String KEY_PREDIMENTTYPE_LABEL_NAME = "predimenttype_label_name_";
    public static final String KEY_PREDIMENTTYPE_PREV_LABEL_IDS = "predimenttype_prev_label_ids_";
    private static final String KEY_BTN_UN_ONLINE_OK = "btnunonlineok";
    private static final String KEY_BTN_REFRESH = "btnrefresh";
    private static final String KEY_BTN_RESET = "btnreset";
    private static final String KEY_BTN_PREDICT_MODEL_EXPLAIN = "btnmodelexplain";

    private static final String KEY_COMBO_MODSCHEME_SELECT = "combomodschemeselect";
    private static final String KEY_LABEL_ORG_DIM = "labelorgdim";
    private static final String KEY_LABEL_PRODUCT_DIM = "labelproductdim";
    private static final String KEY_LABEL_PREDICT_PERIOD = "labelpredictperiod";
    private static final String KEY_LABEL_PREDICT_LENGTH = "labelpredictlength";
    private static final String KEY_LABEL_PREDICT_VALUE = "labelpredictvalue";
    private static final String KEY_MULBD_PREFIX = "predimenttype";
    private static final String KEY_COMBO_FPREVALUETYPE = "combofprevaluetype";
    private static final String KEY_POINTLINE_CHART_YEAR_TREND = "pointlinechartyeartrend";
    private static final String KEY_CUSTOME_CHART_LAST_TREND = "customchartlasttrend";
    private static final String KEY_LABEL_PREDICT_DETAIL_TITLE = "labelpredictdetailtitle";
    private static final String KEY_FORMID_IDS_PREDICT_MODEL_EXPLAIN = "ids_predict_model_explain";
    /**
     * Base delay for re-registered polls; getCallBackDuration adds a random part below it, giving
     * values from 300 to 599.
     */
    private static final int CALL_BACK_DEFAULT_DURATION = 300;
    /**
     * Renders fetched trend JSON into the two chart controls.
     */
    private final ModelAnalysisChart modelAnalysisChart = new ModelAnalysisChart();
    /**
     *  初始化上下文变量
     */
    private ModelAnalysisContext ctx = null;

    @Override
    public void initialize() {
        super.initialize();
        // Every handler below reads or writes ctx, so it has to be created here over the page
        // cache before any of them runs.
        ctx = new ModelAnalysisContext(getCache());
    }

    /**
     * 1、事件注册
     * 注册按钮及图表点击事件
     * @param e 事件对象
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The recent-trend chart is registered alongside the buttons so its clicks reach click as
        // a ChartClickEvent.
        addClickListeners(KEY_BTN_REFRESH, KEY_BTN_RESET, KEY_BTN_PREDICT_MODEL_EXPLAIN, KEY_CUSTOME_CHART_LAST_TREND);
    }

    /**
     * 7、点击事件
     * @param evt 事件对象
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The source control's key selects the branch; only the recent-trend chart branch casts
        // the event to ChartClickEvent.
        Control ctl = (Control) evt.getSource();
        String evtKey = ctl.getKey();
        super.click(evt);
        // 点击最近趋势图, 打开对应时间段的预测明细列表
        if (evtKey.equals(KEY_CUSTOME_CHART_LAST_TREND)) {
            ChartClickEvent e = (ChartClickEvent) evt;
            String name = e.getName();
            // A click without a category name carries no period to filter on, so nothing is
            // opened.
            if (StringUtils.isEmpty(name)) {
                return;
            }
            String fpretimetype = ctx.getCurPreTimeType();
            Date startDate = null, endDate = null;
            Date now = new Date();
            // The category name is a dotted date whose form depends on the scheme's period type;
            // for fdate, "24.05.13" becomes "24-05-13", is parsed with yy-MM-dd, and both ends of
            // the range are that day.
            if (StringUtils.equalsIgnoreCase("fdate", fpretimetype)) {
                name = name.replace('.', '-');
                startDate = DateUtils.parseDate(name, "yy-MM-dd");
                endDate = startDate;
            } else if (StringUtils.equalsIgnoreCase("fweek", fpretimetype)) {
                name = name.replace('.', '-');
                startDate = DateUtils.parseDate(name, "yy-MM-dd");
                // For fweek the name is the week's first day and the range spans seven days, so
                // "24.05.13" covers the 13th through the 19th.
                endDate = org.apache.commons.lang3.time.DateUtils.addDays(startDate, 6);
            } else if (StringUtils.equalsIgnoreCase("fmonth", fpretimetype)) {
                name = name.replace('.', '-');
                // For fmonth the name holds only year and month, so today's day of month is
                // appended to form a full date before the month's first and last day are taken;
                // e.g. "24.05" on the 17th gives "24-05-17".
                String dateStr = name + DateFormatUtils.format(now, "-dd");
                startDate = DateUtils.beginOfMonth(dateStr);
                endDate = DateUtils.endOfMonth(dateStr);
            }
            // The current query from the context gets the clicked period as start and end time and
            // is passed as JSON to the detail list, which opens in a new main tab.
            FilterItemQuery filterItemQuery = ctx.getCurFilterItemQuery();
            filterItemQuery.setStartTime(DateFormatUtils.format(startDate, "yyyy-MM-dd"));
            filterItemQuery.setEndTime(DateFormatUtils.format(endDate, "yyyy-MM-dd"));
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("ids_predict_detail_list");
            Map<String, Object> customParams = new HashMap<>();
            customParams.put("filterItemQuery", JSON.toJSONString(filterItemQuery));
            showParameter.setCustomParams(customParams);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(showParameter);
        } else {
            switch (evtKey) {
                case KEY_BTN_REFRESH:
                    // Refresh keeps the chosen dimension filters but resets paging to page one.
                    loadChartData(false);
                    break;
                case KEY_BTN_RESET:
                    // Reset restores the default query first; the reload then builds a new query
                    // and saves it as the new default.
                    resetQueryCondition();
                    loadChartData(true);
                    break;
                case KEY_BTN_PREDICT_MODEL_EXPLAIN:
                    FormShowParameter showParameter = new FormShowParameter();
                    showParameter.setFormId(KEY_FORMID_IDS_PREDICT_MODEL_EXPLAIN);
                    Map<String, Object> customParams = new HashMap<>();
                    String fmodeltypeid = ctx.getCurModelTypeId();
                    // The explain dialog needs the cached scheme row of the current model type;
                    // without it nothing is opened.
                    String modSchemeSelectJson = getCache().get(
                            KEY_CACHE_PREF_MOD_SCHEME_SELECT_MAP + fmodeltypeid
                    );
                    if (StringUtils.isEmpty(modSchemeSelectJson)) {
                        return;
                    }
                    JSONObject modSchemeSelectJo = JSON.parseObject(modSchemeSelectJson);

                    if (modSchemeSelectJo != null){
                        // Display names of the scheme's model type, dimensions, period, length and
                        // value type are passed along with the sub-service and model type ids.
                        String fmodeltypeidName = modSchemeSelectJo.getString("fmodeltypeidFname");
                        String orgDimName = modSchemeSelectJo.getString("fpredimentypeOrgFname");
                        String productDimName = modSchemeSelectJo.getString("fpredimentypeProductFname");
                        String predictPeriodName = modSchemeSelectJo.getString("fpretimetypeFname");
                        String predictLengthName = modSchemeSelectJo.getString("ftn");
                        String predictValueName = modSchemeSelectJo.getString("fprevaluetypeFname");
                        customParams.put("fmodeltypeidName", fmodeltypeidName);
                        customParams.put("orgDimName", orgDimName);
                        customParams.put("productDimName", productDimName);
                        customParams.put("predictPeriodName", predictPeriodName);
                        customParams.put("predictLengthName", predictLengthName);
                        customParams.put("predictValueName", predictValueName);
                        customParams.put("subServiceId", ctx.getSubServiceId());
                        customParams.put("fmodeltypeid", fmodeltypeid);
                    }
                    showParameter.setCustomParams(customParams);
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    getView().showForm(showParameter);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 重置查询条件，清空数据
     */
    private void resetQueryCondition() {
        // Dimension selections are cleared in the cache and on the client before the default query
        // is restored.
        clearPredimentTypeFilterData();
        FilterItemQuery defaultFilterItemQuery = ctx.getDefaultFilterItemQuery();
        // The default query is the one saved by the last loadChartData(true); it goes back to page
        // one with no ordering or filters, and if none exists yet the current query becomes null.
        if (defaultFilterItemQuery != null) {
            defaultFilterItemQuery.setCurrent(1L);
            defaultFilterItemQuery.setOrderByExpr(null);
            defaultFilterItemQuery.setFilters(null);
        }
        ctx.setCurFilterItemQuery(defaultFilterItemQuery);
        if (defaultFilterItemQuery != null) {
            // Puts the value-type combo back to the default query's value type.
            getModel().setValue(KEY_COMBO_FPREVALUETYPE, defaultFilterItemQuery.getPrevaluetypeDTO().getId());
        }
    }

    /**
     *清空维度筛选项
     */
    private void clearPredimentTypeFilterData() {
        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        List<String> allLabelIdList = getCache().getAsList(KEY_PREDIMENTTYPE_ALL_LABEL_ID, String.class);
        // For each label id ever recorded, the "ListData_" and "SelectedList_" cache entries are
        // dropped and the client field value "v" is set to an empty array.
        for (String key : allLabelIdList) {
            getCache().remove("ListData_" + key);
            getCache().remove("SelectedList_" + key);
            clientViewProxy.setFieldProperty(KEY_MULBD_PREFIX + "_" + key,"v", new Object[0]);
        }
    }

    /**
     * 8、构建筛选项
     * @param filterItemValuesDTOList 筛选项集合
     * @param filterItemType 筛选项类型
     */

    private void buildFilterItemValuesDTOList(List<FilterItemValuesDTO> filterItemValuesDTOList, String filterItemType) {
        // Filter controls are keyed "predimenttype_<labelId>", matching the keys created in
        // initPreDimentType and built in onGetControl.
        String fieldKey = KEY_MULBD_PREFIX + "_" + filterItemType;
        IdsFilterItemEdit edit = getControl(fieldKey);

        List<String> numberList = edit.getSelectedNumberList();
        FilterItemValuesDTO filterItem = new FilterItemValuesDTO();
        filterItem.setLabelId(filterItemType);
        // With no selection the value sent is "-1"; otherwise the selected numbers are joined with
        // commas, e.g. ["A01","A02"] gives "A01,A02".
        String values = "-1";
        if (numberList != null && !numberList.isEmpty()) {
            values = String.join(",", numberList);
        }
        filterItem.setValues(values);
        filterItemValuesDTOList.add(filterItem);
    }

    /**
     * 9、属性变更
     * @param e 属性变更事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // 模型方案选择框属性变更事件
        if (StringUtils.equalsIgnoreCase(name, KEY_COMBO_MODSCHEME_SELECT)) {
            // Only the first change entry is read, and a null new value becomes an empty model
            // type id.
            String fmodeltypeid = changeData[0].getNewValue() != null ? changeData[0].getNewValue().toString() : "";
            // Order matters: the old query is reset, then the new scheme's labels and filter
            // controls are built, which also sets the current model type, and only then does
            // loadChartData(true) read it to build the new query and default.
            resetQueryCondition();
            showCurrentModSelectAndFilterItem(fmodeltypeid);
            loadChartData(true);
        } else if (StringUtils.equalsIgnoreCase(name, KEY_COMBO_FPREVALUETYPE)) {
            String fprevaluetype = changeData[0].getNewValue() != null ? changeData[0].getNewValue().toString() : "";
            // Changing the value type only updates the context; the charts pick it up on the next
            // refresh or reload.
            ctx.setCurPreValueType(fprevaluetype);
        }

    }

    private void showCurrentModSelectAndFilterItem(String modelTypeId) {
        // Reads the scheme row cached by loadOnlineModelTypeList; when it is missing, labels and
        // filter controls stay as they were.
        String modSchemeSelectJson = getCache().get(KEY_CACHE_PREF_MOD_SCHEME_SELECT_MAP + modelTypeId);
        if (StringUtils.isEmpty(modSchemeSelectJson)) {
            return;
        }
        JSONObject modSchemeSelectJo = JSON.parseObject(modSchemeSelectJson);

        if (modSchemeSelectJo != null){
            String orgDimName = modSchemeSelectJo.getString("fpredimentypeOrgFname");
            String productDimName = modSchemeSelectJo.getString("fpredimentypeProductFname");
            String fpretimetype = modSchemeSelectJo.getString("fpretimetype");
            String predictPeriodName = modSchemeSelectJo.getString("fpretimetypeFname");
            String predictLengthName = modSchemeSelectJo.getString("ftn");
            String predictValueName = modSchemeSelectJo.getString("fprevaluetypeFname");
            // The period type stored here decides how chart category names are parsed in click.
            ctx.setCurPreTimeType(fpretimetype);
            setLabelText(KEY_LABEL_ORG_DIM, orgDimName);
            setLabelText(KEY_LABEL_PRODUCT_DIM, productDimName);
            setLabelText(KEY_LABEL_PREDICT_PERIOD, predictPeriodName);
            setLabelText(KEY_LABEL_PREDICT_LENGTH, predictLengthName);
            setLabelText(KEY_LABEL_PREDICT_VALUE, predictValueName);
            // Also makes this model type current and rebuilds the dimension controls and
            // value-type combo from the remote filter items.
            loadAnaResultsFilterItem(modelTypeId);
        }
    }

    /**
     * 10、创建新数据
     * @param e 创建数据对象
     */
    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
    }

    private void loadOnlineModelTypeList(RequestContext rc){
        // A null or empty scheme list returns early, leaving the combo unfilled and no model type
        // chosen.
        JSONArray dataJa = anaResultService().getSchemeList(rc.getOrgId(), ctx.getSubServiceId());
        if (dataJa == null || dataJa.isEmpty()) {
            return;
        }
        ComboEdit comboEdit = getControl(KEY_COMBO_MODSCHEME_SELECT);
        int len = dataJa.size();
        List<ComboItem> data = new ArrayList<>(len);
        Map<String, String> modSchemeSelectMap = new HashMap<>(len);
        String modelTypeId;
        for (int i = 0; i < len; i++) {
            JSONObject jo = dataJa.getJSONObject(i);
            modelTypeId = jo.getString("fmodeltypeid");
            // The first scheme becomes current only when no model type is set yet, so an existing
            // choice is kept.
            if (StringUtils.isEmpty(ctx.getCurModelTypeId())) {
                ctx.setCurModelTypeId(modelTypeId);
            }
            modSchemeSelectMap.put(KEY_CACHE_PREF_MOD_SCHEME_SELECT_MAP + modelTypeId, jo.toJSONString());
            LocaleString comboItemText = new LocaleString(jo.getString("fmodeltypeidFname"));
            ComboItem comboItem = new ComboItem(comboItemText, modelTypeId);
            data.add(comboItem);
        }
        comboEdit.setComboItems(data);
        // All scheme rows are cached in one put before the current one is shown, because
        // showCurrentModSelectAndFilterItem reads them back from the cache.
        getCache().put(modSchemeSelectMap);
        showCurrentModSelectAndFilterItem(ctx.getCurModelTypeId());
    }


    /**
     * 加载模型分析筛选项数据
     */
    private void loadAnaResultsFilterItem(String fmodeltypeid) {
        // The model type is stored before the fetch, so it stays current even when the response is
        // null.
        ctx.setCurModelTypeId(fmodeltypeid);
        RequestContext rc = RequestContext.get();
        JSONObject dataJo = anaResultService().getFilterItem(rc.getOrgId(), ctx.getSubServiceId(), fmodeltypeid, false);
        // A null response keeps the previous dimension controls and value-type combo.
        if (dataJo == null) {
            return;
        }
        JSONArray predimenttypeArray = dataJo.getJSONArray("predimenttypeArray");
        JSONArray fprevaluetypeArray = dataJo.getJSONArray("fprevaluetypeArray");
        initPreDimentType(predimenttypeArray);
        initPreValueTypeCombo(fprevaluetypeArray);
    }

    /**
     * 遍历标签动态创建维度筛选项
     * @param predimentTypeArray 维度类型数组
     */
    private void initPreDimentType(JSONArray predimentTypeArray) {
        List<String> filterLabelIdList = new ArrayList<>();
        // Each recorded label id maps to three control keys (panel, label and field), and all of
        // them are deleted, including those left from earlier schemes.
        List<String> allLabelIdList = getCache().getAsList(KEY_PREDIMENTTYPE_ALL_LABEL_ID, String.class);
        Container panel = getControl("flexpanelap3");
        // 先删除后添加
        String[] deleteControls = allLabelIdList.stream()
                .flatMap(s -> {
                    String key = KEY_MULBD_PREFIX + "_" + s;
                    return Stream.of(key + "_panel", key + "_label", key);
                })
                .toArray(String[]::new);
        panel.deleteControls(deleteControls);

        if (predimentTypeArray != null && !predimentTypeArray.isEmpty()) {
            int index = 0;
            int len = predimentTypeArray.size();
            for (int i = 0; i < len; i++) {
                JSONObject jo = predimentTypeArray.getJSONObject(i);
                String labelId = jo.getString("labelId");
                String fieldKey = KEY_MULBD_PREFIX + "_" + labelId;
                String showText = jo.getString("labelName");
                getCache().put(KEY_PREDIMENTTYPE_LABEL_NAME + labelId, showText);
                boolean isMul = true;
                // 最后一个设置为单选
                if (i == len - 1) {
                    getCache().put(KEY_PREDIMENTTYPE_LAST_LABEL_ID, labelId);
                    isMul = false;
                }
                filterLabelIdList.add(labelId);
                if (!allLabelIdList.contains(labelId)) {
                    allLabelIdList.add(labelId);
                }
                Map<String, Object> control;
                if (isMul) {
                    control = ControlTools.createMulBaseDataControl(fieldKey, showText);
                } else {
                    control = ControlTools.createBaseDataControl(fieldKey, showText);
                }
                // Inserting at an increasing index keeps the response order at the top of the
                // panel.
                panel.insertControls(index, Collections.singletonList(control));
                index++;
            }
        }
        // 更新数据
        getCache().put(KEY_PREDIMENTTYPE_ALL_LABEL_ID, allLabelIdList);
        ctx.setPreDimentTypeFilterLabelIdList(filterLabelIdList);
    }

    /**
     * 初始化预测值类型下拉框
     *
     * @param fprevaluetypeArray 预测值类型数组
     */
    private void initPreValueTypeCombo(JSONArray fprevaluetypeArray) {
        if (fprevaluetypeArray == null || fprevaluetypeArray.isEmpty()) {
            return;
        }
        // 预测值类型以第一组的序列为准
        JSONObject jo = fprevaluetypeArray.getJSONObject(0);
        JSONArray valueJa = jo.getJSONArray("value");
        if (valueJa == null || valueJa.isEmpty()) {
            return;
        }
        ComboEdit comboEdit = getControl(KEY_COMBO_FPREVALUETYPE);
        List<ComboItem> data = new ArrayList<>(valueJa.size());
        JSONObject valueJo;
        for (int i = 0; i < valueJa.size(); i++) {
            valueJo = valueJa.getJSONObject(i);
            String id = valueJo.getString("id");
            String name = valueJo.getString("name");
            if (i == 0) {
                ctx.setCurPreValueType(id);
            }
            ComboItem comboItem = new ComboItem(new LocaleString(name), id);
            data.add(comboItem);
        }
        comboEdit.setComboItems(data);
    }

    private void loadAnaYearTrendFromRemote(FilterItemQuery filterItemQuery) {
        RequestContext rc = RequestContext.get();
        // Runs on a background thread; when the call returns, the JSON text or the error sentinel
        // is stored, so the polling callback eventually sees a non-empty value.
        JSONObject dataJo = anaResultService().getYearTrend(rc.getOrgId(), filterItemQuery);
        if (dataJo != null) {
            ctx.setCurAnaYearTrendData(dataJo.toJSONString());
        } else {
            ctx.setCurAnaYearTrendData(KEY_ERROR_DATA);
        }
    }

    private void refreshAnaYearTrend(JSONObject dataJo, FilterItemQuery filterItemQuery) {
        Control yearTrendChart = getControl(KEY_POINTLINE_CHART_YEAR_TREND);
        // Draws only if the control is a PointLineChart; otherwise the data is ignored.
        if (yearTrendChart instanceof PointLineChart) {
            PointLineChart pointLineChart = (PointLineChart) yearTrendChart;
            modelAnalysisChart.refreshAnaYearTrend(dataJo, filterItemQuery, pointLineChart);
        }
    }

    private void loadAnaLastTrendFromRemote(FilterItemQuery filterItemQuery) {
        RequestContext rc = RequestContext.get();
        // Same pattern as the year trend, storing the result for the recent-trend chart.
        JSONObject dataJo = anaResultService().getLastTrend(rc.getOrgId(), filterItemQuery);
        if (dataJo != null) {
            ctx.setCurAnaLastTrendData(dataJo.toJSONString());
        } else {
            ctx.setCurAnaLastTrendData(KEY_ERROR_DATA);
        }
    }

    private void refreshAnaLastTrend(JSONObject dataJo, FilterItemQuery filterItemQuery) {
        Control lastTrendChart = getControl(KEY_CUSTOME_CHART_LAST_TREND);
        // Draws only if the control is a Chart.
        if (lastTrendChart instanceof Chart) {
            Chart barChart = (Chart) lastTrendChart;
            modelAnalysisChart.refreshAnaLastTrend(dataJo, filterItemQuery, barChart);
        }
    }

    /**
     *  数据创建完成后触发
     * @param e 数据对象
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The sub-service id is resolved first because the scheme list, filter items and every
        // query carry it.
        RequestContext rc = RequestContext.get();
        TenantDTO tenantDTO = tenantService().getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        String salesForecastAppId = dataAppService().getSalesForecastAppIdByPlatformCode();
        String subServiceId = dataAppService().getSubServiceId(rc.getOrgId(), tenantDTO.getTenantId(), salesForecastAppId);
        ctx.setSubServiceId(subServiceId);

        loadOnlineModelTypeList(rc);
        // The first load saves its query as the default that reset later restores.
        loadChartData(true);
        // 初始化combo
        getModel().setValue(KEY_COMBO_MODSCHEME_SELECT, ctx.getCurModelTypeId());
        getModel().setValue(KEY_COMBO_FPREVALUETYPE, ctx.getCurPreValueType());
    }

    private void loadChartData(boolean isInit) {
        // The query is built fresh from the context: model type, sub-service, value type with its
        // name looked up in AppConstants, and one filter entry per current dimension label.
        FilterItemQuery filterItemQuery = new FilterItemQuery();
        filterItemQuery.setFmodeltypeid(ctx.getCurModelTypeId());
        filterItemQuery.setSubServiceId(ctx.getSubServiceId());
        FilterItemDTO prevaluetypeDTO = new FilterItemDTO();
        prevaluetypeDTO.setId(ctx.getCurPreValueType());
        prevaluetypeDTO.setName(AppConstants.prevaluetypeFilterKvMap.get(ctx.getCurPreValueType()));
        filterItemQuery.setPrevaluetypeDTO(prevaluetypeDTO);
        List<FilterItemValuesDTO> filterItemValuesDTOList = new ArrayList<>();
        if (!isInit) {
            // 非初始化时分页重置到第一页
            filterItemQuery.setCurrent(1L);
        }
        // Each label's entry is read from its filter control, so the controls built in
        // initPreDimentType must exist for every label listed here.
        for (String labelId : ctx.getPreDimentTypeFilterLabelIdList()) {
            buildFilterItemValuesDTOList(filterItemValuesDTOList, labelId);
        }
        filterItemQuery.setFilterItemValuesDTOList(filterItemValuesDTOList);
        ctx.setCurFilterItemQuery(filterItemQuery);
        // 设置默认查询过滤项
        if (isInit) {
            // Only an initial load replaces the default query used by reset.
            ctx.setDefaultFilterItemQuery(filterItemQuery);
        }

        // Shows the loading mask, then registers three callbacks: two draw each chart once its
        // data arrives, and one hides the mask when both results are present.
        FormTools.showLoading(getView(), getView().getPageId(), null);
        getView().addClientCallBack(KEY_LOAD_ANA_YEAR_TREND);
        getView().addClientCallBack(KEY_LOAD_ANA_LAST_TREND);
        getView().addClientCallBack(KEY_CHECK_AND_HIDE_LOADING);
        // 清空图表数据
        clearData();
        // 保存缓存后异步加载数据
        getCache().saveChanges();
        // Each thread saves the cache after writing its result, so the value becomes visible to
        // later callback requests; both threads share the same query object.
        ThreadUtils.execute(() -> {
            loadAnaYearTrendFromRemote(filterItemQuery);
            getCache().saveChanges();
        });
        ThreadUtils.execute(() -> {
            loadAnaLastTrendFromRemote(filterItemQuery);
            getCache().saveChanges();
        });
    }

    private void clearData() {
        // An empty string marks a trend as not loaded yet for the polling callbacks.
        ctx.setCurAnaYearTrendData("");
        ctx.setCurAnaLastTrendData("");
        setLabelText(KEY_LABEL_PREDICT_DETAIL_TITLE, "");
        clearChartData(KEY_POINTLINE_CHART_YEAR_TREND, KEY_CUSTOME_CHART_LAST_TREND);
    }

    private void clearChartData(String... keys){
        for(String key : keys) {
            // Every key passed in must name a Chart control, since the cast is unchecked.
            Chart chart = getControl(key);
            chart.clearData();
            chart.refresh();
        }
    }


    @Override
    public void beforeBindData(BeforeBindDataEvent beforeBindDataEvent) {
    }

    /**
     * 11、数据绑定完毕
     * @param e 数据对象
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    /**
     * 2、提示框事件监听器
     * @param messageBoxClosedEvent 提示框关闭事件参数
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Cancelling the message box with this callback id closes the page.
        if (StringUtils.equals(KEY_BTN_UN_ONLINE_OK, messageBoxClosedEvent.getCallBackId())) {
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Cancel) {
                getView().close();
            }
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        RequestContext rc = RequestContext.get();
        TenantDTO tenantDTO = tenantService().getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        String salesForecastAppId = dataAppService().getSalesForecastAppIdByPlatformCode();
        boolean isOnline = false;
        // When no tenant is found the app is treated as offline.
        if (tenantDTO != null) {
            isOnline = dataAppService().appIsOnline(rc.getOrgId(), tenantDTO.getTenantId(), salesForecastAppId);
        }
        if (!isOnline) {
            // Opening is cancelled and, when the source is a FormShowParameter,
            // "is_online_<formId>" is set to "false" in the parent page's cache and saved there.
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

    /**
     * 处理客户端回调事件
     * @param e 客户端回调事件
     */
    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        String name = e.getName();
        if(StringUtils.isEmpty(name)){
            return;
        }
        // Both cached trend values are read once before dispatching on the callback name.
        String anaYearTrendData = ctx.getCurAnaYearTrendData();
        String anaLastTrendData = ctx.getCurAnaLastTrendData();
        switch (name){
            case KEY_LOAD_ANA_YEAR_TREND:
                clientCallBackLoadAnaYearTrend(name, anaYearTrendData);
                break;
            case KEY_LOAD_ANA_LAST_TREND:
                clientCallBackLoadAnaLastTrend(name, anaLastTrendData);
                break;
            case KEY_CHECK_AND_HIDE_LOADING:
                clientCallBackCheckAndHideLoading(name, anaYearTrendData, anaLastTrendData);
                break;
            default:
                break;
        }
    }

    /**
     * 获取回调方法执行时间
     * @return 不小于 CALL_BACK_DEFAULT_DURATION 且小于其两倍的随机时长
     */
    private int getCallBackDuration(){
        return CALL_BACK_DEFAULT_DURATION + RandomUtils.nextInt(CALL_BACK_DEFAULT_DURATION);
    }

    /**
     * 隐藏loading 或者 重新添加回调
     * @param name 回调名称
     * @param anaYearTrendData 比较趋势数据
     * @param anaLastTrendData 预测详情
     */
    private void clientCallBackCheckAndHideLoading(String name, String anaYearTrendData, String anaLastTrendData) {
        // The mask hides only when both values are non-empty; the error sentinel counts as
        // non-empty, so a failed fetch still ends the wait.
        if (StringUtils.isNotEmpty(anaYearTrendData) && StringUtils.isNotEmpty(anaLastTrendData)) {
            FormTools.hideLoading(getView(), getView().getPageId());
        } else {
            getView().addClientCallBack(name, getCallBackDuration());
        }
    }

    /**
     * 最近趋势回调---预测详情
     * @param name 回调名称
     * @param anaLastTrendData 页面缓存数据
     */
    private void clientCallBackLoadAnaLastTrend(String name, String anaLastTrendData) {
        // An empty value means the thread has not finished, so the poll is registered again after
        // 300 to 599; with the error sentinel the chart stays cleared.
        if (StringUtils.isEmpty(anaLastTrendData)) {
            getView().addClientCallBack(name, getCallBackDuration());
        } else {
            if (!KEY_ERROR_DATA.equals(anaLastTrendData)) {
                FilterItemQuery currentFilterItemQuery = ctx.getCurFilterItemQuery();
                refreshAnaLastTrend(JSON.parseObject(anaLastTrendData), currentFilterItemQuery);
            }
        }
    }

    /**
     * 年度趋势回调---比较趋势
     * @param name 回调名称
     * @param anaYearTrendData 页面缓存数据
     */
    private void clientCallBackLoadAnaYearTrend(String name, String anaYearTrendData) {
        // Same polling rule as the recent trend, drawing into the year-trend chart.
        if (StringUtils.isEmpty(anaYearTrendData)) {
            getView().addClientCallBack(name, getCallBackDuration());
        } else {
            if (!KEY_ERROR_DATA.equals(anaYearTrendData)) {
                FilterItemQuery currentFilterItemQuery = ctx.getCurFilterItemQuery();
                refreshAnaYearTrend(JSON.parseObject(anaYearTrendData), currentFilterItemQuery);
            }
        }
    }

    /**
     * 动态创建维度筛选控件
     * @param e 获取控件事件参数
     */

    @Override
    public void onGetControl(final OnGetControlArgs e) {
        // Acts only when no control was already resolved for the key.
        if (e.getControl() != null) {
            return;
        }
        String key = e.getKey();
        // The key is split on underscores and the second segment is taken as the label id, e.g.
        // "predimenttype_101" gives "101".
        String[] keySplit = key.split("_");
        if (keySplit.length <= 1) {
            return;
        }
        // 创建维度筛选控件, keySplit[1] 为labelId
        if (KEY_MULBD_PREFIX.equals(keySplit[0])) {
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
            // Multi-select unless the label equals the cached last label id, matching the control
            // types created in initPreDimentType.
            edit.setMultiSelect(!Objects.equals(labelId, getCache().get(KEY_PREDIMENTTYPE_LAST_LABEL_ID)));
            List<String> labelIdList = new ArrayList<>();
            FilterItemQuery curFilterItemQuery = ctx.getCurFilterItemQuery();
            // 根据当前查询条件设置Prev结果,去除最后一个
            if (curFilterItemQuery != null) {
                // The previous label ids are those of the current query's filter entries in order,
                // except the last; e.g. entries for A, B and C give [A, B].
                List<FilterItemValuesDTO> filterItemValuesDTOList = curFilterItemQuery.getFilterItemValuesDTOList();
                for (int i = 0; i < filterItemValuesDTOList.size(); i++) {
                    if (i == filterItemValuesDTOList.size() - 1) {
                        break;
                    }
                    FilterItemValuesDTO filterItemValuesDTO = filterItemValuesDTOList.get(i);
                    labelIdList.add(filterItemValuesDTO.getLabelId());
                }
            }
            edit.setPrevLabelId(labelIdList);
            edit.setPageCache(getCache());
            e.setControl(edit);
        }
    }
}
