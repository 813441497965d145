/*
 * Drives a three-step wizard form that sets up the sales forecast application and then shows a
 * result panel. Step 0 builds radio groups for prediction period, length and value from a server
 * call, and the user ticks org and product dimension checkboxes. Moving to step 1 posts that
 * scheme and continues only if the save succeeds; it then builds an entity tree, and clicking a
 * node rewrites the current user's rows in ids_entity_field, which a bill list reads through a
 * per-user data provider. Step 2 shows record counts, app details and a data score. State is kept
 * in the page cache as JSON strings: the tenant, the sub-service id, the stored scheme, the step
 * info with per-step loaded flags, and one entry per entity. createNewData fills that cache before
 * afterCreateNewData restores the stored scheme into the controls.
 */
package kd.ai.ids.plugin.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.entity.model.DataScore;
import kd.ai.ids.core.entity.model.DataScoreCheckItem;
import kd.ai.ids.core.entity.model.Dataapp;
import kd.ai.ids.core.entity.model.Entity;
import kd.ai.ids.core.entity.model.EntityCatalog;
import kd.ai.ids.core.entity.model.EntityTable;
import kd.ai.ids.core.entity.model.Field;
import kd.ai.ids.core.entity.model.PredictTargetScheme;
import kd.ai.ids.core.enumtype.IncrementFieldEnum;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.ai.ids.core.service.IDataQualityService;
import kd.ai.ids.core.service.ITenantService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.core.utils.CommonUtil;
import kd.ai.ids.core.utils.EntityUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.StepEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.control.events.WizardStepsListener;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.id.ID;
import kd.bos.list.BillList;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Implements the tree, bind and wizard listener interfaces so that registerListener can attach
 * this same instance to the tree view and the wizard.
 */
public class ApplicationConfigPlugin extends BaseFormPlugin implements TreeNodeQueryListener,
        TreeNodeClickListener,
        BeforeBindDataListener,
        WizardStepsListener {

    /**
     * The three radio-group types; they are keys of the map passed to createRadioGroup and of
     * AppConstants.predictTargetSchemeTypeKvMap.
     */
    private static final String KEY_PREDICT_PERIOD = "predict_period";
    private static final String KEY_PREDICT_LENGTH = "predict_length";
    private static final String KEY_PREDICT_VALUE = "predict_value";
    /**
     * Prefix of the flex panel that holds one radio group, completed with a type key such as
     * predict_period.
     */
    private static final String KEY_PREF_FLEXPANEL = "flexpanel_";
    /**
     * Dimension types that afterCreateNewData maps to checkboxes rather than radio groups.
     */
    private static final String KEY_ORG_DIM = "org_dim";
    private static final String KEY_PRODUCT_DIM = "product_dim";
    private static final String KEY_CUSTOMCONTROLAP = "customcontrolap";
    /**
     * Column keys of the ids_entity_field rows written by initEntityFieldData and read by the bill
     * list's data provider.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_FIELDTYPE = "fieldtype";
    private static final String KEY_FIELDKEY = "fieldkey";
    private static final String KEY_FIELDNAME = "fieldname";
    private static final String KEY_FIELDCOMMENT = "fieldcomment";
    private static final String KEY_INCREMENTFIELD = "incrementfield";
    /**
     * Column holding the id of the user who wrote the row; currentUserFilter matches on it so
     * users do not see or delete each other's rows.
     */
    private static final String KEY_USERID = "userid";
    /**
     * Keys of the map handed to the wizard in update.
     */
    private static final String KEY_CURRENT_STEP = "currentStep";
    private static final String KEY_CURRENT_STATUS = "currentStatus";
    /**
     * Page-cache keys under which the stored scheme and the wizard step state are kept as JSON
     * strings.
     */
    private static final String PREDICT_TARGET_SCHEME = "predictTargetScheme";
    private static final String STEP_INFO = "stepInfo";
    private static final String KEY_TABPAGEAP = "tabpageap";
    private static final String KEY_SCORE = "Score";
    private static final String KEY_CHECK_LIST = "checkList";
    /**
     * Form id of the intermediate table of entity fields shown in the bill list on step 1.
     */
    private static final String KEY_FORMID_IDS_ENTITY_FIELD = "ids_entity_field";

    private static final String KEY_WIZARDAP = "wizardap";
    private static final String KEY_TAB_GUIDECONTENT = "guidecontent";
    private static final String KEY_BTN_PREV = "btnprev";
    private static final String KEY_BTN_NEXT = "btnnext";
    private static final String KEY_BTN_OK = "btnok";
    /**
     * Prefix of the radio-group model key; the full key is the prefix plus a type, and both
     * createFieldAp and savePredictTargetScheme build it the same way.
     */
    private static final String KEY_RADIOGROUP_ID_PREFIX = "radiogroup_";
    private static final String KEY_LABELAP_ENTITY_BASE_INFO = "labelapentitybaseinfo";
    private static final String KEY_LABELAP_TABLE_BASE_INFO = "labelaptablebaseinfo";
    private static final String KEY_TREEVIEWAP_MODEL = "treeviewapmodel";
    /**
     * 数据中心
     */
    private static final String KEY_LABELAP_DATA_CENTER = "labelapdatacenter";
    /**
     * 业务组织数量
     */
    private static final String KEY_LABELAP_BIZ_ORG_COUNT = "labelapbizorgcount";
    /**
     * 物料组数量
     */
    private static final String KEY_LABELAP_MATERIAL_GROUP_COUNT = "labelapmaterialgroupcount";
    /**
     * 物料数量
     */
    private static final String KEY_LABELAP_MATERIAL_COUNT = "labelapmaterialcount";
    /**
     * 客户数量
     */
    private static final String KEY_LABELAP_CUSTOMER_COUNT = "labelapcustomercount";
    /**
     * 订单数量
     */
    private static final String KEY_LABELAP_ORDER_COUNT = "labelapordercount";
    /**
     * 应用名称
     */
    private static final String KEY_LABELAP_APP_NAME = "labelapappname";
    /**
     * 业务模块
     */
    private static final String KEY_LABELAP_BIZ_MODULE = "labelapbizmodule";
    /**
     * 应用描述
     */
    private static final String KEY_HTML_APP_DESCRIBE = "htmlapappdescribe";
    /**
     * 业务对象
     */
    private static final String KEY_HTML_BIZOBJ = "htmlapbizobj";
    /**
     * 业务组织实体
     */
    private static final String KEY_ENTITY_NAME_BIZ_ORG = "bos_org";
    /**
     * 物料组实体
     */
    private static final String KEY_ENTITY_NAME_MATERIAL_GROUP = "bd_materialgroup";
    /**
     * 物料实体
     */
    private static final String KEY_ENTITY_NAME_MATERIAL = "bd_material";
    /**
     * 客户实体
     */
    private static final String KEY_ENTITY_NAME_CUSTOMER = "bd_customer";
    /**
     * 订单实体
     */
    private static final String KEY_ENTITY_NAME_ORDER = "sm_salorder";
    /**
     * Form id of the configuration result form.
     */
    private static final String KEY_FORMID_IDS_CONFIG_RESULT = "ids_config_result";

    /**
     * 实体信息
     */
    private static final String KEY_BILLLISTAP_ENTITY_FIELD = "billlistapenityfield";
    /**
     * The wizard panel and the result panel; forwardToApplicationConfigPage and setControlVisible
     * each show one of them and hide the other.
     */
    private static final String KEY_FLEX_CONFIG = "flexconfig";
    private static final String KEY_FLEX_CONFIG_RESULT = "flexconfigresult";
    private static final String KEY_BTN_RE_CONFIG = "btnreconfig";
    private static final String KEY_IMAGEAP = "imageap";


    /**
     * 获取租户信息
     *
     * @return tenantDTO
     */
    public TenantDTO getTenantDTO() {
        // The tenant is fetched once per page and kept as JSON. A null result is not cached, so
        // the next call asks the tenant service again.
        String s = getCache().get("tenantDTO");
        if (StringUtils.isEmpty(s)) {
            TenantDTO tenantDTO;
            RequestContext rc = RequestContext.get();
            // The tenant is looked up from the org, tenant and account of the current request.
            tenantDTO = Services.get(ITenantService.class).getTenantDTO(
                    rc.getOrgId(),
                    rc.getTenantId(),
                    rc.getAccountId());
            if (tenantDTO != null) {
                getCache().put("tenantDTO", JSON.toJSONString(tenantDTO));
            }
            return tenantDTO;
        }
        return JSON.parseObject(s, TenantDTO.class);
    }

    /**
     * 获取订阅服务ID
     */
    private String getSubServiceId() {
        // Cached per page like the tenant. When no tenant is found, nothing is stored and the
        // value read from the cache is returned as it is.
        String s = getCache().get("subServiceId");
        if (StringUtils.isEmpty(s)) {
            RequestContext rc = RequestContext.get();
            // The sub-service is the one for the sales forecast app, found by platform code
            // together with the tenant's id.
            String salesForecastAppId = dataAppService().getSalesForecastAppIdByPlatformCode();
            TenantDTO tenantDTO = getTenantDTO();
            if (tenantDTO != null) {
                s = dataAppService().getSubServiceId(
                        rc.getOrgId(),
                        tenantDTO.getTenantId(),
                        salesForecastAppId);
                setSubServiceId(s);
            }
        }
        return s;
    }

    public void setSubServiceId(String subServiceId) {
        getCache().put("subServiceId", subServiceId);
    }

    public PredictTargetScheme getPredictTargetScheme() {
        // Returns null when createNewData found no stored scheme or has not run yet.
        String s = getCache().get(PREDICT_TARGET_SCHEME);
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        return JSON.parseObject(s, PredictTargetScheme.class);
    }

    public void setPredictTargetScheme(PredictTargetScheme predictTargetScheme) {
        getCache().put(PREDICT_TARGET_SCHEME, JSON.toJSONString(predictTargetScheme));
    }

    private JSONObject getStepInfo() {
        // A missing entry yields an empty object. fastjson's getIntValue and getBooleanValue then
        // read 0 and false, so the wizard behaves as if at step 0 with nothing loaded.
        String s = getCache().get(STEP_INFO);
        if (StringUtils.isEmpty(s)) {
            return new JSONObject();
        }
        return JSON.parseObject(s);
    }

    public void setStepInfo(JSONObject stepInfo) {
        getCache().put(STEP_INFO, stepInfo.toJSONString());
    }

    @Override
    public void initialize() {
        super.initialize();
        // 中间表ids_entity_field的行按用户区分，字段列表只取当前用户的行
        BillList billList = getControl(KEY_BILLLISTAP_ENTITY_FIELD);
        // Replaces the list's data source so that the bill list shows only rows written by the
        // current user.
        billList.addCreateListDataProviderListener(args -> args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // All of the user's rows are read in id order and then paged in memory. For
                // example, with 25 rows, start 20 and limit 10, the slice is 20 to 25 and gives 5
                // rows.
                DynamicObjectCollection rows = QueryServiceHelper.query(KEY_FORMID_IDS_ENTITY_FIELD, String.join(",", KEY_ID,
                        KEY_FIELDTYPE, KEY_FIELDKEY, KEY_FIELDNAME, KEY_FIELDCOMMENT, KEY_INCREMENTFIELD), currentUserFilter(), KEY_ID);
                DynamicObjectCollection page = new DynamicObjectCollection();
                // Both bounds are clamped to the row count, so a start past the end gives an empty
                // page instead of throwing.
                page.addAll(rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size())));
                return page;
            }

            @Override
            public int getRealCount() {
                // The total is the size of a second query on the same filter, so it matches the
                // rows getData can return.
                return QueryServiceHelper.query(KEY_FORMID_IDS_ENTITY_FIELD, KEY_ID, currentUserFilter()).size();
            }
        }));
    }

    /**
     * 当前用户写入的ids_entity_field行
     */
    private static QFilter[] currentUserFilter() {
        // Reads the user id from the request at each call, so the filter follows whoever is making
        // the request.
        return new QFilter[]{new QFilter(KEY_USERID, "=", RequestContext.get().getCurrUserId())};
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Node clicks load the clicked entity's fields; the query listener does nothing, because
        // loadSelectDataSource adds the whole tree at once.
        TreeView tv = getView().getControl(KEY_TREEVIEWAP_MODEL);
        tv.addTreeNodeQueryListener(this);
        tv.addTreeNodeClickListener(this);

        addClickListeners(KEY_BTN_PREV, KEY_BTN_NEXT, KEY_BTN_OK, KEY_BTN_RE_CONFIG);

        Wizard wizard = this.getControl(KEY_WIZARDAP);
        wizard.addWizardStepsListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control ctl = (Control) evt.getSource();
        String btnKey = ctl.getKey();
        // The previous and next buttons move the step index by -1 or +1. The reconfigure button
        // uses offset 0, which leaves the result panel and shows the current step again.
        switch (btnKey) {
            case KEY_BTN_PREV:
                setControlVisible(getTenantDTO(), -1);
                break;
            case KEY_BTN_NEXT:
                setControlVisible(getTenantDTO(), 1);
                break;
            case KEY_BTN_OK:
                // 显示应用配置结果
                forwardToApplicationConfigPage();
                break;
            case KEY_BTN_RE_CONFIG:
                setControlVisible(getTenantDTO(), 0);
                break;
            default:
                break;
        }
    }

    private void forwardToApplicationConfigPage() {
        // 调整 image 控件的 imgUrl
        Image meImage = this.getControl(KEY_IMAGEAP);
        // Swaps the picture to the result animation before the result panel is shown.
        meImage.setUrl("kingdee/ai-ids/modelanalysic/img/config_result.gif");

        getView().setVisible(false, KEY_FLEX_CONFIG);
        getView().setVisible(true, KEY_FLEX_CONFIG_RESULT);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

    }

    /**
     * 展示屏幕的控件，隐藏屏幕的控件
     *
     * @param stepIndexOffset 0、-1、1
     */
    private void setControlVisible(TenantDTO tenantDTO, int stepIndexOffset) {
        // Always switches back to the wizard panel first, so calls coming from the result page
        // show the wizard again.
        getView().setVisible(true, KEY_FLEX_CONFIG);
        getView().setVisible(false, KEY_FLEX_CONFIG_RESULT);
        JSONObject stepInfo = getStepInfo();
        // The offset is applied to the cached index. For example, cached 1 and offset -1 gives
        // step 0. After the form opens straight on the result page, no step info is cached, so
        // reconfigure gives 0 + 0 = 0.
        int stepIndex = stepInfo.getIntValue("stepIndex") + stepIndexOffset;
        stepInfo.put("stepIndex", stepIndex);
        if (stepIndex == 0) {
            // Each step's loader runs only once while the cached step info carries its flag;
            // createNewData starts a fresh step info, so a new form loads every step again.
            if (!stepInfo.getBooleanValue("loadedStepIndex0")) {
                stepInfo.put("loadedStepIndex0", true);
                //组织
                String orgDim = "";
                //产品
                String productDim = "";
                //周期
                String predictPeriod = "";
                //长度
                String predictLength = "";
                //预测值
                String predictValue = "";
                // Step 0 asks the server for the option lists with empty filters and builds the
                // radio groups from the answer.
                loadPredictTargetSchemeData(orgDim, productDim, predictPeriod, predictLength, predictValue, null);
            }
            getView().setVisible(false, KEY_BTN_OK);
            getView().setVisible(true, KEY_BTN_NEXT);
            // Step 0 has no previous step, so the previous button is disabled; the next button is
            // hidden on step 2. Through these buttons the index stays in the range 0 to 2.
            getView().setEnable(false, KEY_BTN_PREV);
        } else if (stepIndex == 1) {
            // 保存预测目标方案
            if (!savePredictTargetScheme()) {
                Tab tab = this.getControl(KEY_TAB_GUIDECONTENT);
                tab.activeTab(KEY_TABPAGEAP);
                return;
            }
            if (!stepInfo.getBooleanValue("loadedStepIndex1")) {
                // The flag is set even if loading returns early because the tenant or the catalog
                // is missing, so the tree is not rebuilt on a later visit.
                loadSelectDataSource(tenantDTO);
                stepInfo.put("loadedStepIndex1", true);
            }
            getView().setVisible(false, KEY_BTN_OK);
            getView().setVisible(true, KEY_BTN_NEXT);
            getView().setEnable(true, KEY_BTN_PREV);
        } else if (stepIndex == 2) {
            if (!stepInfo.getBooleanValue("loadedStepIndex2")) {
                loadDataAssessData(tenantDTO);
                stepInfo.put("loadedStepIndex2", true);
            }
            getView().setVisible(false, KEY_BTN_NEXT);
            getView().setVisible(true, KEY_BTN_PREV, KEY_BTN_OK);
            getView().setEnable(true, KEY_BTN_PREV);
        }
        // Writes back the new index and flags; every branch except the failed save reaches this
        // line.
        setStepInfo(stepInfo);
    }

    /**
     * 保存预测目标方案
     */
    private boolean savePredictTargetScheme() {
        // Checks every required choice and collects one label per missing item. It posts only when
        // nothing is missing and reports success only if the server answers SUCCESS with non-null
        // data.
        boolean result = false;
        // 获取当前选择预测周期、预测长度和预测值
        Object predictPeriod = this.getModel().getValue(KEY_RADIOGROUP_ID_PREFIX + KEY_PREDICT_PERIOD);
        Object predictLength = this.getModel().getValue(KEY_RADIOGROUP_ID_PREFIX + KEY_PREDICT_LENGTH);
        Object predictValue = this.getModel().getValue(KEY_RADIOGROUP_ID_PREFIX + KEY_PREDICT_VALUE);
        // Each dimension list holds the checkbox keys the user ticked, in the key order of the
        // AppConstants map.
        List<String> selectedOrgDimValueList = getDimSelectedValueList(AppConstants.orgDimKvMap);
        List<String> selectedProductDimValueList = getDimSelectedValueList(AppConstants.productDimKvMap);
        StringBuilder tips = new StringBuilder();
        if (selectedOrgDimValueList.isEmpty()) {
            tips.append(ResManager.loadKDString("“组织维度”","ApplicationConfigPlugin_1",
                    "ai-ids-plugin",new Object[0]));
        }
        if (selectedProductDimValueList.isEmpty()) {
            // Labels after the first are separated by "、 ". For example, with the org dimension
            // and the period missing, the tip reads 请选择“组织维度”、 “预测周期”。
            if (tips.length() > 0) {
                tips.append("、 ");
            }
            tips.append(ResManager.loadKDString("“产品维度”","ApplicationConfigPlugin_2",
                    "ai-ids-plugin",new Object[0]));
        }
        // A radio group counts as unset when its value is null or its text is empty.
        if (predictPeriod == null || StringUtils.isEmpty(predictPeriod.toString())) {
            if (tips.length() > 0) {
                tips.append("、 ");
            }
            tips.append(ResManager.loadKDString("“预测周期”","ApplicationConfigPlugin_3",
                    "ai-ids-plugin",new Object[0]));
        }
        if (predictLength == null || StringUtils.isEmpty(predictLength.toString())) {
            if (tips.length() > 0) {
                tips.append("、 ");
            }
            tips.append(ResManager.loadKDString("“预测长度”","ApplicationConfigPlugin_4",
                    "ai-ids-plugin",new Object[0]));
        }
        if (predictValue == null || StringUtils.isEmpty(predictValue.toString())) {
            if (tips.length() > 0) {
                tips.append("、 ");
            }
            tips.append(ResManager.loadKDString("“预测值”","ApplicationConfigPlugin_5",
                    "ai-ids-plugin",new Object[0]));
        }
        if (StringUtils.isNotEmpty(tips)) {
            getView().showTipNotification(String.format("%s%s。",
                    ResManager.loadKDString("请选择","ApplicationConfigPlugin_6",
                            "ai-ids-plugin",new Object[0]), tips));
            return false;
        }
        RequestContext rc = RequestContext.get();
        JSONObject paramsJo = new JSONObject();
        // Dimension keys are sent as one comma-joined string, for example two ticked keys a and b
        // give "a,b". The radio values are sent as their text.
        paramsJo.put("subServiceId", getSubServiceId());
        paramsJo.put("fpredimentypeOrg", String.join(",", selectedOrgDimValueList));
        paramsJo.put("fpredimentypeProduct", String.join(",", selectedProductDimValueList));
        paramsJo.put("fpretimetype", predictPeriod == null ? "" : predictPeriod.toString());
        paramsJo.put("ftntype", predictLength == null ? "" : predictLength.toString());
        paramsJo.put("fprevaluetype", predictValue == null ? "" : predictValue.toString());
        BaseResult baseResult = idsServer().getBaseResultByPost(rc.getOrgId(), "/ids/data/predict/target/scheme/save", paramsJo);
        // Any other outcome shows the server's Chinese description and logs a failure, and the
        // wizard stays on step 0.
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS) && baseResult.getData() != null) {
            result = true;
            LogServiceHelper.addLog(getView(), "保存预测目标方案", "保存预测目标方案-成功");
        } else {
            getView().showTipNotification(baseResult.getDescriptionCn());
            LogServiceHelper.addLog(getView(), "保存预测目标方案", "保存预测目标方案-失败");
        }
        return result;
    }

    /**
     * 获取dim选择值列表
     */
    private List<String> getDimSelectedValueList(Map<String, String> dimKvMap) {
        // Each map key is read as a Boolean model value; a null value counts as unticked.
        List<String> selectedDimValueList = new ArrayList<>();
        if (dimKvMap != null) {
            for (String dimKey : dimKvMap.keySet()) {
                Boolean checkboxIdValue = (Boolean) getModel().getValue(dimKey);
                if (checkboxIdValue != null && checkboxIdValue) {
                    selectedDimValueList.add(dimKey);
                }
            }
        }
        return selectedDimValueList;
    }

    private String[] splitStr(String str, final String separatorChars) {
        // A null input gives an empty array instead of being passed to split.
        if (str == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        return StringUtils.split(str, separatorChars);
    }

    /**
     * The server returns the allowed values for period, length and value, filtered by the passed
     * strings split on commas. The last parameter is not read.
     */
    private void loadPredictTargetSchemeData(String orgDim, String productDim,
                                             String predictPeriod, String predictLength,
                                             String predictValue, String predictTargetSchemeType) {
        RequestContext rc = RequestContext.get();
        JSONObject paramsJo = new JSONObject();
        //组织
        paramsJo.put("fpredimentypeOrg", splitStr(orgDim, ","));
        //产品
        paramsJo.put("fpredimentypeProduct", splitStr(productDim, ","));
        //周期
        paramsJo.put("fpretimetype", splitStr(predictPeriod, ","));
        //长度
        paramsJo.put("ftntype", splitStr(predictLength, ","));
        //预测值
        paramsJo.put("fprevaluetype", splitStr(predictValue, ","));

        Map<String, JSONArray> radioTypeValueMap = new HashMap<>();
        BaseResult baseResult = idsServer().getBaseResultByPost(rc.getOrgId(),
                "/ids/data/modscheme/select/key", paramsJo);
        // On a failed or empty answer the map stays empty, and createRadioGroup returns without
        // adding controls.
        if (baseResult != null
                && Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)
                && baseResult.getData() != null) {
            JSONObject dataJo = baseResult.getDataAsJSONObject();
            JSONArray fpretimetypeJa = dataJo.getJSONArray("fpretimetype");
            JSONArray ftntypeJa = dataJo.getJSONArray("ftntype");
            JSONArray fprevaluetypeJa = dataJo.getJSONArray("fprevaluetype");
            radioTypeValueMap.put(KEY_PREDICT_PERIOD, fpretimetypeJa);
            radioTypeValueMap.put(KEY_PREDICT_LENGTH, ftntypeJa);
            radioTypeValueMap.put(KEY_PREDICT_VALUE, fprevaluetypeJa);
        }
        createRadioGroup(radioTypeValueMap);
    }

    /**
     * 根据数据集，创建radiogroup单选框
     *
     * @param radioTypeValueMap 数据集合
     */
    private void createRadioGroup(Map<String, JSONArray> radioTypeValueMap) {
        // Each entry adds its options to the flex panel named flexpanel_ plus the type; captions
        // come from that type's key-to-name map in AppConstants.
        if (radioTypeValueMap == null || radioTypeValueMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, JSONArray> entry : radioTypeValueMap.entrySet()) {
            String type = entry.getKey();
            Map<String, String> kvMap = AppConstants.predictTargetSchemeTypeKvMap.get(type);
            JSONArray valueJa = entry.getValue();

            Container radioFlex = this.getControl(KEY_PREF_FLEXPANEL + type);
            // The values are sorted and deduplicated in sorted order; for example, values b, a, b
            // give the options a, b.
            Set<String> keySet = valueJa.toJavaList(String.class)
                    .stream()
                    .sorted()
                    .collect(Collectors.toCollection(LinkedHashSet::new));
            for (String key : keySet) {
                Control control = getView().getControl(key);
                // Only options whose key is not yet a control on the view are added, so a second
                // call does not create duplicate radios.
                if (control == null) {
                    FieldAp fieldAp = createFieldAp(type, key, new LocaleString(kvMap.get(key)));
                    fieldAp.setHeight(new LocaleString("18px"));
                    radioFlex.addControls(Collections.singletonList(fieldAp.createControl()));
                }
            }
        }
    }

    /**
     * 创建单选框FieldAp
     */
    private FieldAp createFieldAp(String type, String key, LocaleString name) {
        // The control and its field share the option key as id and key, and the update event fires
        // on change.
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(key);
        fieldAp.setKey(key);
        fieldAp.setName(name);
        fieldAp.setFireUpdEvt(true);
        // 创建单选字段，其中Group设置为 radiogroup_+type
        RadioField radioField = new RadioField();
        radioField.setId(key);
        radioField.setKey(key);
        radioField.setName(name);
        // Every option of one type joins the group radiogroup_ plus that type. The group's model
        // value is then the chosen option, which savePredictTargetScheme reads under the same key.
        radioField.setGroup(KEY_RADIOGROUP_ID_PREFIX + type);
        radioField.setItems(key);
        fieldAp.setField(radioField);
        return fieldAp;
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        RequestContext rc = RequestContext.get();
        // 初始化时，清空中间表ids_entity_field中当前用户的数据，其他用户的行保留
        DeleteServiceHelper.delete(KEY_FORMID_IDS_ENTITY_FIELD, currentUserFilter());
        JSONObject stepInfo = new JSONObject();
        stepInfo.put("stepIndex", 0);

        // 查询数据库中存储的预测目标方案表
        TenantDTO tenantDTO = getTenantDTO();
        String subServiceId = getSubServiceId();
        PredictTargetScheme predictTargetScheme = null;
        if (tenantDTO != null) {
            predictTargetScheme =
                    predictTargetSchemeService().getPredictTargetScheme(
                            rc.getOrgId(),
                            tenantDTO.getTenantId(),
                            subServiceId);
            setPredictTargetScheme(predictTargetScheme);
        }
        // With a stored scheme and no stepIndex custom parameter, the form opens on the result
        // panel. Otherwise the wizard starts at step 0.
        if (predictTargetScheme != null && getView().getFormShowParameter().getCustomParam("stepIndex") == null) {
            forwardToApplicationConfigPage();
        } else {
            // The step info must be cached first, because setControlVisible reads the index from
            // the cache; with offset 0 it stays at step 0.
            setStepInfo(stepInfo);
            setControlVisible(tenantDTO, 0);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Uses the scheme cached by createNewData; with none stored, the controls keep their
        // defaults.
        PredictTargetScheme predictTargetScheme = getPredictTargetScheme();
        if (predictTargetScheme != null) {
            // Each stored field is a comma-separated list of keys or values, split here before
            // being matched to controls.
            String[] orgDimArr =
                    StringUtils.split(predictTargetScheme.getFpredimentypeOrg(), ",");
            String[] productDimArr =
                    StringUtils.split(predictTargetScheme.getFpredimentypeProduct(), ",");
            String[] predictPeriodArr =
                    StringUtils.split(predictTargetScheme.getFpretimetype(), ",");
            String[] predictLengthArr =
                    StringUtils.split(predictTargetScheme.getFtntype(), ",");
            String[] predictValueArr =
                    StringUtils.split(predictTargetScheme.getFprevaluetype(), ",");

            // 设置checkbox和radiogroup的默认值
            for (String type : AppConstants.predictTargetSchemeTypeKvMap.keySet()) {
                if (StringUtils.equalsIgnoreCase(type, KEY_ORG_DIM)) {
                    setPredictTargetCheckboxDefaultValue(orgDimArr);
                } else if (StringUtils.equalsIgnoreCase(type, KEY_PRODUCT_DIM)) {
                    setPredictTargetCheckboxDefaultValue(productDimArr);
                } else if (StringUtils.equalsIgnoreCase(type, KEY_PREDICT_PERIOD)) {
                    setPredictTargetRadioGroupDefaultValue(type, predictPeriodArr);
                } else if (StringUtils.equalsIgnoreCase(type, KEY_PREDICT_LENGTH)) {
                    setPredictTargetRadioGroupDefaultValue(type, predictLengthArr);
                } else if (StringUtils.equalsIgnoreCase(type, KEY_PREDICT_VALUE)) {
                    setPredictTargetRadioGroupDefaultValue(type, predictValueArr);
                }
            }
        }
    }

    private void setPredictTargetCheckboxDefaultValue(String[] valueArr) {
        if (valueArr != null && valueArr.length > 0) {
            for (String controlId : valueArr) {
                // Each stored dimension key is taken as a checkbox control key. Keys with no
                // matching control are skipped, and matching ones are set to 1.
                Control control = getView().getControl(controlId);
                if (control != null) {
                    getModel().setValue(controlId, 1);
                }
            }
        }
    }

    private void setPredictTargetRadioGroupDefaultValue(String type, String[] valueArr) {
        if (valueArr != null && valueArr.length > 0) {
            // Every value is written to the same group key in turn, so the last element of the
            // array is the one left selected.
            for (String value : valueArr) {
                String controlId = KEY_RADIOGROUP_ID_PREFIX + type;
                Control control = getView().getControl(controlId);
                if (control != null) {
                    getModel().setValue(controlId, value);
                }
            }
        }
    }

    /**
     * 数据加载和评估
     */
    private void loadDataAssessData(TenantDTO tenantDTO) {
        RequestContext rc = RequestContext.get();
        IFormView view = getView();
        IDataQualityService dataQualityService = dataQualityService();
        // The counts of orgs, material groups, materials, customers and sales orders come from the
        // data quality service and are shown as plain numbers.
        int bizOrgCount = dataQualityService.count(KEY_ENTITY_NAME_BIZ_ORG);
        int materialGroupCount = dataQualityService.count(KEY_ENTITY_NAME_MATERIAL_GROUP);
        int materialCount = dataQualityService.count(KEY_ENTITY_NAME_MATERIAL);
        int customerCount = dataQualityService.count(KEY_ENTITY_NAME_CUSTOMER);
        int orderCount = dataQualityService.count(KEY_ENTITY_NAME_ORDER);
        Account account = AccountUtils.getAccountById(rc.getAccountId());

        setLabelText(KEY_LABELAP_DATA_CENTER, account.getAccountName());
        setLabelText(KEY_LABELAP_BIZ_ORG_COUNT, String.valueOf(bizOrgCount));
        setLabelText(KEY_LABELAP_MATERIAL_GROUP_COUNT, String.valueOf(materialGroupCount));
        setLabelText(KEY_LABELAP_MATERIAL_COUNT, String.valueOf(materialCount));
        setLabelText(KEY_LABELAP_CUSTOMER_COUNT, String.valueOf(customerCount));
        setLabelText(KEY_LABELAP_ORDER_COUNT, String.valueOf(orderCount));

        JSONObject paramsJo = new JSONObject();
        paramsJo.put("appId", dataAppService().getSalesForecastAppIdByPlatformCode());
        // The app's details come from the server. When no data comes back, an empty Dataapp is
        // kept, and its getters fill the labels below.
        BaseResult baseResult = idsServer().getBaseResultByPost(rc.getOrgId(), "/ids/clientproxy/dataapp/get", paramsJo);
        Dataapp dataapp = new Dataapp();
        if (baseResult.getData() != null) {
            JSONObject jsonObject = baseResult.getDataAsJSONObject();
            dataapp = jsonObject.toJavaObject(Dataapp.class);
        }
        // 销售预测应用的数据模型目录（树形结构）
        EntityCatalog entityCatalog =
                dataAppService().getModelData(
                        rc.getOrgId(),
                        tenantDTO.getTenantId(),
                        dataAppService().getSalesForecastAppIdByPlatformCode());
        // Only head entity tables of the app's model catalog are listed; their names are joined
        // with "、" into the business-object text.
        List<EntityTable> entityTableList = EntityUtils.getHeadEntityTableList(entityCatalog);
        List<String> entityNameList = entityTableList.stream().map(EntityTable::getName).collect(Collectors.toList());
        String entityNames = org.apache.commons.lang3.StringUtils.join(entityNameList, "、");


        Label appNameLabel = view.getControl(KEY_LABELAP_APP_NAME);
        appNameLabel.setText(dataapp.getAppName());

        Label bizModuleLabel = view.getControl(KEY_LABELAP_BIZ_MODULE);
        bizModuleLabel.setText(dataapp.getBussinessName());

        Html appDescribeHtml = view.getControl(KEY_HTML_APP_DESCRIBE);
        appDescribeHtml.setConent(dataapp.getDescripe());

        Html bizobjHtml = view.getControl(KEY_HTML_BIZOBJ);
        bizobjHtml.setConent(entityNames);

        // 设置CustomControl
        CustomControl ctl = getControl(KEY_CUSTOMCONTROLAP);
        if (ctl != null) {
            // 默认展示销售订单的分值
            DataScore dataScore = dataQualityService().calcScore(KEY_ENTITY_NAME_ORDER);
            Map<String, Object> model = new HashMap<>(16);
            // Each of the four items is given 100 as its percent, next to its own sub-score from
            // the data score.
            Double percent = 100d;
            DataScoreCheckItem checkItem = new DataScoreCheckItem("aiy_sjlsdjc_20_20",
                    ResManager.loadKDString("数据离散度检测", "ApplicationConfigPlugin_7",
                            "ai-ids-plugin", new Object[0]),
                    dataScore.getDispersionScore(), percent);
            DataScoreCheckItem checkItem1 = new DataScoreCheckItem("aiy_sjycjc_20_20",
                    ResManager.loadKDString("数据异常检测", "ApplicationConfigPlugin_8",
                            "ai-ids-plugin", new Object[0]),
                    dataScore.getOutlierScore(), percent);
            DataScoreCheckItem checkItem2 = new DataScoreCheckItem("aiy_sjqsjc_20_20",
                    ResManager.loadKDString("数据缺失度检测", "ApplicationConfigPlugin_9",
                            "ai-ids-plugin", new Object[0]),
                    dataScore.getMissingScore(), percent);
            DataScoreCheckItem checkItem3 = new DataScoreCheckItem("aiy_sjljc_20_20",
                    ResManager.loadKDString("数据量检测", "ApplicationConfigPlugin_10",
                            "ai-ids-plugin", new Object[0]),
                    dataScore.getSizeScore(), percent);
            List<DataScoreCheckItem> list = new ArrayList<>();
            list.add(checkItem);
            list.add(checkItem1);
            list.add(checkItem2);
            list.add(checkItem3);
            model.put(KEY_SCORE, dataScore.getScore());
            model.put(KEY_CHECK_LIST, list);
            ctl.setData(model);
        }

    }


    /**
     * 加载数据源选择的预测源视图
     */
    private void loadSelectDataSource(TenantDTO tenantDTO) {
        // Leaves the tree empty when there is no tenant or no catalog for the app.
        if (tenantDTO == null) {
            return;
        }
        RequestContext rc = RequestContext.get();
        // 销售预测应用的数据模型目录（树形结构）
        EntityCatalog entityCatalog =
                dataAppService().getModelData(
                        rc.getOrgId(),
                        tenantDTO.getTenantId(),
                        dataAppService().getSalesForecastAppIdByPlatformCode());
        if (entityCatalog == null) {
            return;
        }
        TreeView tv = getView().getControl(KEY_TREEVIEWAP_MODEL);
        // The tree has a hidden root, then business clouds, apps and entities, then up to two
        // levels of child entities below each entity.
        String rootId = entityCatalog.getId();
        TreeNode rootNode = new TreeNode(null, rootId,
                ResManager.loadKDString("全部","ApplicationConfigPlugin_11",
                "ai-ids-plugin",new Object[0]), true);
        rootNode.setIsOpened(true);
        // The first entity met in catalog order becomes the initial selection: its fields are
        // written at once, and its node is focused after the tree is added.
        Entity initEntity = null;
        TreeNode initTreeNode = null;
        // 业务云
        List<EntityCatalog> bizCloudList = entityCatalog.getChildren();
        // Collects one cache entry per entity and descendant, to be written to the page cache in a
        // single call at the end.
        Map<String, String> cache = new HashMap<>(512);
        for (EntityCatalog bizCloudEntityCatalog : bizCloudList) {
            TreeNode bizCloudNode = new TreeNode(bizCloudEntityCatalog.getParentid(), bizCloudEntityCatalog.getKey(), bizCloudEntityCatalog.getText(), true);
            bizCloudNode.setIcon("folder");
            bizCloudNode.setIsOpened(true);
            // 应用
            List<EntityCatalog> appList = bizCloudEntityCatalog.getChildren();
            for (EntityCatalog appEntityCatalog : appList) {
                TreeNode appNode = new TreeNode(appEntityCatalog.getParentid(), appEntityCatalog.getKey(), appEntityCatalog.getText(), true);
                appNode.setIsOpened(true);
                List<EntityCatalog> entityList = appEntityCatalog.getChildren();
                for (EntityCatalog entityEntityCatalog : entityList) {
                    // 实体
                    Entity entity = entityEntityCatalog.getEntity();
                    // Catalog nodes without an entity get no tree node and no cache entry.
                    if (entity == null) {
                        continue;
                    }
                    String entityKey = entity.getKey();
                    TreeNode entityNode = new TreeNode(entityEntityCatalog.getParentid(), entityKey, entityEntityCatalog.getText(), true);
                    appNode.addChild(entityNode);
                    entityNode.setIsOpened(true);
                    if (initEntity == null) {
                        initEntity = entity;
                        initTreeNode = entityNode;
                        // 拼装数据字段数据，插入实体数据表ids_entity_field表中
                        initEntityFieldData(initEntity);
                    }
                    // The top entity and each descendant carry the top entity's id as entity id,
                    // so a child found in the cache still refers to its head entity.
                    entity.setEntityId(entity.getId());
                    // Entries are keyed by entity key, so an entity that repeats a key replaces
                    // the earlier entry.
                    putEntityToCache(cache, entity);
                    List<Entity> entityChildrenList = entity.getChildren();
                    if (CollectionUtils.isEmpty(entityChildrenList)) {
                        continue;
                    }
                    for (Entity childrenEntity : entityChildrenList) {
                        childrenEntity.setEntityId(entity.getId());
                        putEntityToCache(cache, childrenEntity);
                        List<Entity> subEntityChildrenList = childrenEntity.getChildren();
                        boolean isParent = !CollectionUtils.isEmpty(childrenEntity.getChildren());
                        // The parent id given here is the top entity key, not the direct parent,
                        // and childEntityNode is still attached under entityNode.
                        TreeNode childEntityNode = new TreeNode(entity.getKey(), childrenEntity.getKey(), childrenEntity.getName(), isParent);
                        entityNode.addChild(childEntityNode);
                        childEntityNode.setIsOpened(true);
                        if (CollectionUtils.isEmpty(subEntityChildrenList)) {
                            continue;
                        }
                        for (Entity subChildrenEntity : subEntityChildrenList) {
                            subChildrenEntity.setEntityId(entity.getId());
                            putEntityToCache(cache, subChildrenEntity);
                            List<Entity> subSubEntityChildrenList = subChildrenEntity.getChildren();
                            // The leaf flag depends on whether the entity has children, but
                            // entities deeper than this level are cached neither as nodes nor as
                            // entries.
                            boolean subEntityIsParent = !CollectionUtils.isEmpty(subSubEntityChildrenList);
                            TreeNode subChildEntityNode = new TreeNode(entity.getKey(), subChildrenEntity.getKey(), subChildrenEntity.getName(), subEntityIsParent);
                            childEntityNode.addChild(subChildEntityNode);
                            subChildEntityNode.setIsOpened(true);
                        }
                    }
                }
                bizCloudNode.addChild(appNode);
            }
            rootNode.addChild(bizCloudNode);
        }
        tv.addNode(rootNode);
        // The root node exists only to hold the business-cloud nodes and is not shown.
        tv.setRootVisible(false);
        if (initTreeNode != null) {
            tv.focusNode(initTreeNode);
        }
        getCache().put(cache);
    }

    private void putEntityToCache(Map<String, String> data, Entity entity) {
        // Children are removed before storing, so each entry holds only the entity's own data; the
        // hierarchy is kept by the tree alone.
        JSONObject o = (JSONObject) JSON.toJSON(entity);
        o.remove("children");
        data.put("EntityCache_" + entity.getKey(), o.toJSONString());
    }

    private Entity getEntityFromCache(String entityKey) {
        // Returns null when the key has no entry, as for cloud, app or root nodes whose ids are
        // catalog keys.
        String s = getCache().get("EntityCache_" + entityKey);
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        return JSON.parseObject(s, Entity.class);
    }

    @Override
    public void queryTreeNodeChildren(TreeNodeEvent treeNodeEvent) {

    }

    @Override
    public void treeNodeClick(TreeNodeEvent treeNodeEvent) {
        // The node id is used as the entity key; a click on a node with no cached entity does
        // nothing.
        String entityKey = (String) treeNodeEvent.getNodeId();
        log.info("#####treeNodeClick entityKey : {}", entityKey);
        Entity entity = getEntityFromCache(entityKey);
        if (entity != null) {
            log.info("##### entity:{}", JSONObject.toJSONString(entity));
            initEntityFieldData(entity);
        }
    }

    /**
     * 插入实体数据表ids_entity_field表中
     */
    private void initEntityFieldData(Entity entity) {
        if (entity == null) {
            return;
        }
        // Shows the entity's name and id, and its table name, above the field list.
        Label entityBaseInfoLabel = getView().getControl(KEY_LABELAP_ENTITY_BASE_INFO);
        entityBaseInfoLabel.setText(String.format("%s：%s(%s)",
                ResManager.loadKDString("单据","ApplicationConfigPlugin_12",
                "ai-ids-plugin",new Object[0]),
                entity.getName(), entity.getId()));

        Label tableBaseInfoLabel = getView().getControl(KEY_LABELAP_TABLE_BASE_INFO);
        tableBaseInfoLabel.setText(String.format("%s：%s",ResManager.loadKDString("表名",
                "ApplicationConfigPlugin_13",
                "ai-ids-plugin",new Object[0]), entity.getTableName()));
        // A null field list becomes empty, so saving writes zero rows but still clears this user's
        // rows.
        List<Field> fieldList = CommonUtil.emptyIfNull(entity.getFields());
        DynamicObject[] dynamicObjects = new DynamicObject[fieldList.size()];
        int dynamicObjectsIndex = 0;
        for (Field field : fieldList) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(KEY_FORMID_IDS_ENTITY_FIELD);
            // Each field becomes one new row with a fresh id, owned by the current user.
            dynamicObject.set(KEY_ID, ID.genLongId());
            dynamicObject.set(KEY_USERID, RequestContext.get().getCurrUserId());
            dynamicObject.set(KEY_FIELDTYPE, field.getFieldType());
            // The field's name goes into the fieldkey column and its key into the fieldname
            // column.
            dynamicObject.set(KEY_FIELDKEY, field.getFieldName());
            dynamicObject.set(KEY_FIELDNAME, field.getKey());
            dynamicObject.set(KEY_FIELDCOMMENT, field.getName());
            // The increment flag is YES only for the field whose key equals the entity's increment
            // field, ignoring case, and NO for every other field.
            dynamicObject.set(KEY_INCREMENTFIELD,
                    StringUtils.equalsIgnoreCase(entity.getIncrementField(), field.getKey()) ?
                            String.valueOf(IncrementFieldEnum.YES.getKey()) :
                            String.valueOf(IncrementFieldEnum.NO.getKey()));
            dynamicObjects[dynamicObjectsIndex] = dynamicObject;
            dynamicObjectsIndex++;
        }
        // This user's rows are deleted before the save, so his list only shows the fields of the
        // last entity he loaded.
        DeleteServiceHelper.delete(KEY_FORMID_IDS_ENTITY_FIELD, currentUserFilter());
        SaveServiceHelper.save(dynamicObjects);
        // Refreshing makes the list call its data provider again, so the new rows appear.
        BillList billList = getControl(KEY_BILLLISTAP_ENTITY_FIELD);
        if (billList != null) {
            billList.refreshData();
        }
    }

    @Override
    public void beforeBindData(BeforeBindDataEvent beforeBindDataEvent) {

    }

    @Override
    public void update(StepEvent e) {
        // Whatever step event arrives, marks the wizard's current step as 1 with status error.
        Wizard wizard = this.getControl(KEY_WIZARDAP);
        Map<String, Object> currentStepMap = new HashMap<>();
        currentStepMap.put(KEY_CURRENT_STEP, 1);
        currentStepMap.put(KEY_CURRENT_STATUS, "error");
        wizard.setWizardCurrentStep(currentStepMap);
    }
}
