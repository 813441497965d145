/*
 * Builds a portal card that lists the tenant's subscribed apps grouped by app type, and lets the
 * user apply to bring an app online or offline, open its configuration, or enter it. When new data
 * is created it fetches the tenant and its sub-app list, then fills one card entry per type whose
 * panel exists on the card, and hides the panels of types that have no apps. Each row stores the
 * app id, name, status and sub-service id, and the click handlers later read these back from the
 * entry's focused row. Buttons are keyed "<action>_<typeKey>", a scheme that registerListener and
 * click both depend on. After a successful enable or disable, the row's status is overwritten
 * locally rather than reloaded, and the home menu is notified.
 */
package kd.ai.ids.plugin.card;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.enumtype.AppStatusEnum;
import kd.ai.ids.core.enumtype.AppTypeEnum;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.ai.ids.core.response.server.TenantModelInfoDTO;
import kd.ai.ids.core.utils.TaskUtils;
import kd.ai.ids.plugin.tool.CommonTools;
import kd.ai.ids.plugin.tool.FormTools;
import kd.ai.ids.plugin.tool.PopAppUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ISuportClick;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.threads.ThreadPools;

/**
 * Most prefixes end in "_" and are joined directly to an AppTypeEnum key, such as "id_" plus the
 * key. Button keys instead get an extra "_" between the action and the key in registerListener.
 */
public class AppListCardPlugin extends BaseCardPlugin {
    public final static String KEY_ENABLE = "enable";
    public final static String KEY_UNABLE = "unable";
    public final static String KEY_CONFIG = "config";
    public final static String KEY_ENTER = "enter";
    /**
     * Prefix of the card entry key for each app type. The row fields (id_, name_, status_, ...)
     * carry the same type suffix, so one type's data stays inside its own entry.
     */
    public final static String KEY_PREF_LIST = "list_";
    public final static String KEY_PREF_ID = "id_";
    public final static String KEY_PREF_NAME = "name_";
    public final static String KEY_PREF_STATUS = "status_";
    public final static String KEY_PREF_SUBSERVICEID = "subserviceid_";
    public final static String KEY_PREF_SHOWHOMEPAGE = "showhomepage_";
    public final static String KEY_PREF_PRODUCT = "product_";
    public final static String KEY_PREF_BIZ_NAME = "biz_name_";
    public final static String KEY_PREF_DESCRIPE = "descripe_";
    public final static String KEY_STATUS = "status";
    /**
     * Prefix of the per-type container panel. afterCreateNewData only fills a type when this panel
     * exists, and it hides the panel when that type has no apps.
     */
    public final static String KEY_PREF_FLEXPANELAP = "flexpanelap_";
    public final static String KEY_REFRESH = "refresh";
    /**
     * Title panel key without a type suffix, which refreshCard toggles.
     */
    private static final String KEY_TITLE_PANEL = "flexpanelap";

    /**
     * The four button actions. click splits the key on "_" and expects exactly two parts, so
     * neither an action nor a type key may contain "_". For example, "enable_x" becomes ["enable",
     * "x"].
     */
    private static final String[] KEY_CONTROL_PREF_KEY = {KEY_ENABLE, KEY_UNABLE, KEY_CONFIG, KEY_ENTER};

    @Override
    protected void refreshCard(Map<String, String> allConfigMap) {
        super.refreshCard(allConfigMap);
        // The title panel is visible only while the card is in design mode and is hidden at
        // runtime.
        if (isDesignMode() ) {
            getView().setVisible(Boolean.TRUE, new String[]{KEY_TITLE_PANEL});
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{KEY_TITLE_PANEL});
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //获取数据
        getModel().beginInit();
        try {
            JSONObject dataJo = null;
            RequestContext rc = RequestContext.get();
            TenantDTO tenantDTO = tenantService().getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
            // When no tenant is found, dataJo stays null, so every existing type panel is hidden
            // and no rows are created.
            if (tenantDTO != null) {
                dataJo = dataAppService().getSubAppList(rc.getOrgId(), rc.getTenantId(), tenantDTO.getTenantId());
            }

            for (AppTypeEnum appType : AppTypeEnum.values()) {
                String targetKey = KEY_PREF_FLEXPANELAP + appType.getKey();
                // Types whose panel is absent from this card are skipped entirely: they are
                // neither filled nor hidden.
                if (getControl(targetKey) != null) {
                    JSONArray subAppArray = dataJo == null ? null : dataJo.getJSONArray(appType.getKey());
                    if (subAppArray == null || subAppArray.isEmpty()) {
                        getView().setVisible(Boolean.FALSE, new String[]{targetKey});
                    } else {
                        //预创建赋值
                        getModel().batchCreateNewEntryRow(KEY_PREF_LIST + appType.getKey(), subAppArray.size());
                        for (int index = 0; index < subAppArray.size(); index++) {
                            JSONObject appJo = subAppArray.getJSONObject(index);
                            String appId = appJo.getString("appId");
                            String subServiceId = appJo.getString("subServiceId");
                            int showHomePage = 0;
                            // Only sales-forecast apps query their sub-service for showHomePage;
                            // every other app keeps 0. Here tenantDTO is non-null, because dataJo
                            // can only be non-null when it was loaded.
                            if (dataAppService().appIsSalesForecast(appId)) {
                                JSONObject subServiceJo = dataAppService().getSubService(rc.getOrgId(), tenantDTO.getTenantId(), appId);
                                if (subServiceJo != null) showHomePage = subServiceJo.getIntValue("showHomePage");
                            }
                            getModel().setValue(KEY_PREF_ID + appType.getKey(), appId, index);
                            getModel().setValue(KEY_PREF_NAME + appType.getKey(), appJo.getString("appName"), index);
                            getModel().setValue(KEY_PREF_SUBSERVICEID + appType.getKey(), subServiceId, index);
                            getModel().setValue(KEY_PREF_SHOWHOMEPAGE + appType.getKey(), showHomePage, index);
                            getModel().setValue(KEY_PREF_PRODUCT + appType.getKey(), appJo.getString("productName"), index);
                            getModel().setValue(KEY_PREF_BIZ_NAME + appType.getKey(), appJo.getString("bussinessName"), index);
                            getModel().setValue(KEY_PREF_DESCRIPE + appType.getKey(), appJo.getString("descripe"), index);

                            Integer status = appJo.getInteger("status");
                            // An app without a status is stored as INIT. click later reads this
                            // field back as a String and parses it as an int.
                            if (status == null) {
                                status = AppStatusEnum.INIT.getKey();
                            }
                            getModel().setValue(KEY_PREF_STATUS + appType.getKey(), status, index);
                        }
                    }
                }
            }
        } finally {
            getModel().endInit();
        }
        // The page id is cached once all entry rows have been populated.
        FormTools.cachePageId(getView());
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Tries every action for every type, for example "config_" plus the type key. Only
        // controls that exist and support clicks get this plugin as listener.
        for (AppTypeEnum appTypeEnum : AppTypeEnum.values()) {
                for (String prefKey : KEY_CONTROL_PREF_KEY) {
                    Control control = getControl(prefKey + "_" + appTypeEnum.getKey());
                    if (control instanceof ISuportClick) {
                        ((ISuportClick) control).addClickListener(this);
                    }
                }
        }

    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        // A client callback named "refresh" re-runs the view's refresh operation, which reloads
        // the card.
        if (KEY_REFRESH.equals(e.getName())) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        // A source that is not a Control leaves the key empty. "".split("_") yields one element,
        // so nothing is dispatched.
        String controlKey = "";
        Object source = e.getSource();
        if (source instanceof Control) {
            controlKey = ((Control) source).getKey();
        }
        //按钮控件key为:操作_类型枚举值，按"_"分割
        String[] keyParts = controlKey.split("_");
        int expectKeyLen = 2;
        // Keys with other than two parts, or with an unknown type key, return without doing
        // anything.
        if (keyParts.length == expectKeyLen) {
            String type = keyParts[1];
            AppTypeEnum typeEnum = AppTypeEnum.fromKey(type);
            if (typeEnum == null) {
                return;
            }
            //当前行号
            CardEntry cardEntry = getControl(KEY_PREF_LIST + typeEnum.getKey());
            int focusRow = cardEntry.getEntryState().getFocusRow();
            //应用编号
            String appId = (String) getModel().getValue(KEY_PREF_ID + typeEnum.getKey(), focusRow);
            //应用名称
            String appName = (String) getModel().getValue(KEY_PREF_NAME + typeEnum.getKey(), focusRow);
            //应用状态
            int status = Integer.parseInt((String) getModel().getValue(KEY_PREF_STATUS + typeEnum.getKey(), focusRow));
            //子服务
            String subServiceId = (String) getModel().getValue(KEY_PREF_SUBSERVICEID + typeEnum.getKey(), focusRow);
            // The action part selects the handler. Only enable and unable need the row's status,
            // sub-service id and row index.
            if (KEY_ENABLE.equals(keyParts[0])) {
                appEnable(appId, appName, status, subServiceId, typeEnum, focusRow);
            } else if (KEY_UNABLE.equals(keyParts[0])) {
                appUnable(appId, appName, status, subServiceId, typeEnum, focusRow);
            } else if (KEY_CONFIG.equals(keyParts[0])) {
                appConfig(appId);
            } else if (KEY_ENTER.equals(keyParts[0])) {
                appEnter(appId);
            }
        }
    }

    /**
     * 点击启用完成添加定时任务
     *
     * @param appId        应用编号
     * @param appName      应用名称
     * @param status       应用状态
     */
    private void appEnable(String appId, String appName, int status, String subServiceId, AppTypeEnum typeEnum, int focusRow) {
        RequestContext rc = RequestContext.get();
        // The tenant is assumed to exist here. If the tenant has not signed the service agreement,
        // nothing is posted; instead a tip appears and the agreement form opens modally.
        TenantDTO tenantDTO = tenantService().getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        //应用上线前需签署《智能数据服务协议》
        if (agreementService().hasGrantAgreement(rc, tenantDTO.getTenantId())) {
            // 创建定时任务
            TaskUtils.createCommonTask(tenantDTO, rc.getCurrUserId(), rc.getOrgId());
            // appId, customerId and tenantId are sent by both branches below.
            JSONObject paramsJo = new JSONObject();
            paramsJo.put("appId", appId);
            paramsJo.put("customerId", tenantDTO.getCustomerId());
            paramsJo.put("tenantId", tenantDTO.getTenantId());
            BaseResult baseResult;
            AppStatusEnum successTargetStatus;
            // An OFFLINE app is resubmitted through the online endpoint with its subServiceId, and
            // its target status is APPLY_ONLINE. Any other status is a new subscription through
            // the add endpoint, sending data-center details and an empty clientId, with target
            // status WAIT_ACTIVE.
            if (status == AppStatusEnum.OFFLINE.getKey()) {
                //下线上线
                paramsJo.put("subServiceId", subServiceId);
                baseResult = idsServer().getBaseResultByPost(rc.getOrgId(), "/ids/ids/app/customer/sub/online", paramsJo);
                successTargetStatus = AppStatusEnum.APPLY_ONLINE;
            } else {
                paramsJo.put("dataCenter", tenantDTO.getDataCenter());
                paramsJo.put("dataCenterId", tenantDTO.getDataCenterId());
                paramsJo.put("clientId", "");
                baseResult = idsServer().getBaseResultByPost(rc.getOrgId(), "/ids/ids/app/customer/sub/add", paramsJo);
                successTargetStatus = AppStatusEnum.WAIT_ACTIVE;
            }
            // Only the SUCCESS errcode changes the local row status. A failure shows the server's
            // Chinese description and leaves the row untouched.
            if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)) {
                getView().showSuccessNotification(String.format("“%s”%s", appName, ResManager.loadKDString("已申请上线。", "AppListCardPlugin_0", "ai-ids-plugin")));
                //数据分析下拉菜单刷新
                FormTools.notifyAppHomeMenuRefresh(getView());
                //渲染界面
                getModel().setValue(KEY_PREF_STATUS + typeEnum.getKey(), successTargetStatus.getKey(), focusRow);
                //触发更新租户领域模型
                uploadTenantModelOnce(appId, rc, tenantDTO);
                // The success and failure logs share the operation name and differ only in the
                // suffix of the message.
                LogServiceHelper.addLog(this.getView(), "申请上线", String.format("应用:%s，申请上线-成功", appId));
            } else {
                getView().showErrorNotification(baseResult.getDescriptionCn());
                LogServiceHelper.addLog(this.getView(), "申请上线", String.format("应用:%s，申请上线-失败", appId));
            }
        } else {
            // The agreement form opens as a modal, so the user must close it before continuing on
            // this page.
            getView().showTipNotification(ResManager.loadKDString("申请上线应用前需签署《智能数据服务协议》。", "AppListCardPlugin_1", "ai-ids-plugin"));
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("ids_service_agreement");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            getView().showForm(showParameter);
        }
    }

    /**
     * Starts a tenant model sync only when the tenant model info exists and reports a count of
     * zero or less, meaning nothing has been uploaded yet. A null info or a positive count skips
     * the sync.
     */
    private void uploadTenantModelOnce(String appId, RequestContext rc, TenantDTO tenantDTO) {
        TenantModelInfoDTO tenantModelInfoDTO = tenantModelService().getTenantModelInfo(rc.getOrgId(), tenantDTO.getTenantId());
        if (tenantModelInfoDTO != null) {
            if (tenantModelInfoDTO.getCount() <= 0) {
                //没有上传过
                String description = String.format("%s%s(%s)%s", rc.getUserName(), ResManager.loadKDString("订阅应用", "AppListCardPlugin_2", "ai-ids-plugin"),appId,ResManager.loadKDString("触发更新租户领域模型", "AppListCardPlugin_3", "ai-ids-plugin"));
                // The sync is handed to ThreadPools rather than run inline. It sends the fixed
                // entity id list from AppConstants and the current product version.
                ThreadPools.executeOnceIncludeRequestContext(description, () -> {
                    tenantModelService().syncTenantModel(rc.getOrgId(), description, tenantDTO.getTenantId(), AppConstants.tenantModelEntityIdList, CommonTools.getProductVersion());
                });
            }
        }
    }

    /**
     * Always posts the cancel endpoint with the sub-service id, whatever the current status. On
     * success the row's status becomes APPLY_OFFLINE.
     */
    private void appUnable(String appId, String appName, int status, String subServiceId, AppTypeEnum typeEnum, int focusRow) {
        RequestContext rc = RequestContext.get();
        TenantDTO tenantDTO = tenantService().getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("appId", appId);
        paramsJo.put("subServiceId", subServiceId);
        paramsJo.put("customerId", tenantDTO.getCustomerId());
        paramsJo.put("tenantId", tenantDTO.getTenantId());
        BaseResult baseResult = idsServer().getBaseResultByPost(rc.getOrgId(), "/ids/ids/app/customer/sub/cancel", paramsJo);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)) {
            getView().showSuccessNotification(String.format("“%s”%s", appName, ResManager.loadKDString("已申请下线。", "AppListCardPlugin_4", "ai-ids-plugin")));
            //数据分析下拉菜单刷新
            FormTools.notifyAppHomeMenuRefresh(getView());
            //渲染界面
            getModel().setValue(KEY_PREF_STATUS + typeEnum.getKey(), AppStatusEnum.APPLY_OFFLINE.getKey(), focusRow);
            // This path skips the agreement check and the tenant model upload that appEnable
            // performs.
            LogServiceHelper.addLog(this.getView(), "申请下线", String.format("申请下线-成功，应用:%s", appId));
        } else {
            getView().showErrorNotification(baseResult.getDescriptionCn());
            LogServiceHelper.addLog(this.getView(), "申请下线", String.format("申请下线-失败，应用:%s", appId));
        }
    }


    /**
     * Only sales-forecast apps have a configuration form. For any other app the config button does
     * nothing.
     */
    private void appConfig(String appId) {
        if (dataAppService().appIsSalesForecast(appId)) {
            String caption = ResManager.loadKDString("应用配置", "AppListCardPlugin_5", "ai-ids-plugin");
            PopAppUtils.showFormOnlyOnce(getView(), "ids_application_config", caption);
        }
    }

    /**
     * Entering opens the sales-forecast home form only for a sales-forecast app.
     * PopAppUtils.showFormOnlyOnce is used for it just as for the config form.
     */
    private void appEnter(String dataappId) {
        if (dataAppService().appIsSalesForecast(dataappId)) {
            PopAppUtils.showFormOnlyOnce(getView(), "ids_sale_forecast_home", null);
        }
    }
}
