/*
 * Drives the application home page: it decides whether the page may open, which navigation nodes
 * appear, and how menu clicks behave. preOpenForm looks up the tenant for the current org, tenant
 * and account. If there is no tenant, it starts one background creation guarded by an AppCache
 * flag; if there is none or the tenant lacks permission, it turns the open into a modal confirm
 * dialog. createNewData and the "refreshMenu" client callback register a tree-menu node filter,
 * and getUnSubServiceTreeMenuNodeIdList writes two values for that filter into the page cache: the
 * subscribed-app count and the sales-forecast showHomePage flag. The filter reads both back at
 * node-add time through getSubCount and getSaleForecastShowHomePage.
 */
package kd.ai.ids.plugin.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.ai.ids.core.cache.AppCache;
import kd.ai.ids.core.cache.SessionCache;
import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.enumtype.AppStatusEnum;
import kd.ai.ids.core.enumtype.AppTypeEnum;
import kd.ai.ids.core.enumtype.EnableEnum;
import kd.ai.ids.core.enumtype.IdsPermissionEnum;
import kd.ai.ids.core.enumtype.LabelTypeEnum;
import kd.ai.ids.core.query.label.LabelQuery;
import kd.ai.ids.core.query.label.TypeLabelKeys;
import kd.ai.ids.core.response.parameter.IdsParameter;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.ai.ids.core.service.IIdsParameterService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.core.utils.CommonUtil;
import kd.ai.ids.core.utils.ThreadUtils;
import kd.ai.ids.plugin.tool.CommonTools;
import kd.ai.ids.plugin.tool.FormTools;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.tree.TreeMenuNode;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeMenu;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeMenuClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.portal.plugin.BizAppHomePlugin;
import kd.bos.service.KDDateFormatUtils;

/**
 *
 * 首页
 */
public class AppHomeFormPlugin extends BaseFormPlugin
        implements TreeMenuClickListener, TabSelectListener  {
    /**
     * Name of the client callback that handles refreshing the navigation in clientCallBack.
     */
    private static final String KEY_REFRESH_MENU = "refreshMenu";
    /**
     * Key of the tab container; KEY_TAB holds the same value.
     */
    private static final String KEY_SUBMAINTAB = "_submaintab_";
    private static final String KEY_APPMIANTAB = "appmiantab";
    private static final String KEY_APPID = "appid";
    private static final String CONS_NAVIGATIONBAR = "navigationbar";
    private static final String KEY_SUB_COUNT = "subcount";
    private static final String KEY_SALE_FORECAST_SHOW_HOME_PAGE = "saleForecastShowHomePage";
    private static final String KEY_TAB = "_submaintab_";
    private static final String KEY_CUSTOMCONTROLAP = "ai_ids_error_mark_line";
    private static final String KEY_OUTLIER_MARK_DETAIL_PAGE_ID = "a62aab76719942d1b285616e1f880693";






    /**
     * Returns the count cached by getUnSubServiceTreeMenuNodeIdList, or 0 when nothing is cached
     * yet. That 0 hides node 1399091351399713792 in the node filter.
     */
    private int getSubCount() {
        String s = getCache().get(KEY_SUB_COUNT);
        return s != null ? Integer.parseInt(s) : 0;
    }

    /**
     * Returns the cached showHomePage value of the sales-forecast app, or 0 when it is absent. The
     * node filter keeps the sales forecast node only when this is exactly 1, so an absent value
     * hides it.
     */
    private int getSaleForecastShowHomePage() {
        String s = getCache().get(KEY_SALE_FORECAST_SHOW_HOME_PAGE);
        return s != null ? Integer.parseInt(s) : 0;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The click listener is added only when the navigation bar control exists on this form.
        TreeMenu navigationBar = this.getView().getControl(CONS_NAVIGATIONBAR);
        if (navigationBar != null) {
            navigationBar.addTreeMenuClickListener(this);
            this.addClickListeners(CONS_NAVIGATIONBAR);
        }
        // Registers for tab selection; tabSelected is empty, so this has no effect beyond the
        // registration.
        Tab tab = this.getView().getControl(KEY_SUBMAINTAB);
        tab.addTabSelectListener(this);
    }


    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
        // Runs before the navigation nodes are added, so the filter is in place when the node-add
        // event fires.
        initTreeMenuDataListener();
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormTools.cachePageId(this.getView());
    }

    /**
     * <p>注册树菜单节点加载事件，移除未订阅应用对应的菜单节点</p>
     */
    private void initTreeMenuDataListener() {
        RequestContext rc = RequestContext.get();
        // Computed once when the filter is registered; the lambda captures this set. The
        // subscription count and showHomePage flag are read from the cache each time the event
        // fires.
        Set<String> unSubServiceTreeMenuNodeIdList = getUnSubServiceTreeMenuNodeIdList();
        TreeMenu treeMenu = this.getControl(CONS_NAVIGATIONBAR);
        if (treeMenu != null) {
            treeMenu.addTreeMenuAddNodesListener(treeMenuAddNodesEvent -> {
                List<TreeMenuNode> treeMenuNodeList = treeMenuAddNodesEvent.getNodes();
                Set<TreeMenuNode> needRemove = new HashSet<>();
                for (TreeMenuNode menuNode : treeMenuNodeList) {

                    // Matching nodes are collected first and removed after the loop, because
                    // removing them while iterating the same list would throw
                    // ConcurrentModificationException.
                    if (unSubServiceTreeMenuNodeIdList.contains(menuNode.getId())) {
                        needRemove.add(menuNode);
                    }
                    // Node 1399091351399713792 is hidden whenever no app is counted as subscribed.
                    if (getSubCount() <= 0 && StringUtils.equalsIgnoreCase(menuNode.getId(), "1399091351399713792")) {
                        needRemove.add(menuNode);
                    }
                    // Walks from node 1372405781785266176 to its child 1510043386243974144, then
                    // through that child's children, looking for node 1509488229718473728.
                    if (StringUtils.equalsIgnoreCase(menuNode.getId(), "1372405781785266176")) {
                        List<TreeMenuNode> sfTreeMenuNodeList = menuNode.getChildren();
                        for (TreeMenuNode treeMenuNode : sfTreeMenuNodeList) {
                            if (StringUtils.equalsIgnoreCase(treeMenuNode.getId(), "1510043386243974144")) {
                                List<TreeMenuNode> sfLevel3TreeMenuNodeList = treeMenuNode.getChildren();
                                List<TreeMenuNode> needRemoveTreeMenuNodeList = new ArrayList<>();
                                for (TreeMenuNode sfLevel3TreeMenuNode : sfLevel3TreeMenuNodeList) {
                                    // 隐藏销售预测
                                    if (getSaleForecastShowHomePage() != 1 && StringUtils.equalsIgnoreCase(
                                            sfLevel3TreeMenuNode.getId(), "1509488229718473728")) {
                                        needRemoveTreeMenuNodeList.add(sfLevel3TreeMenuNode);
                                    }
                                }
                                if (!needRemoveTreeMenuNodeList.isEmpty()) {
                                    // The parent is renamed only when something was actually
                                    // removed, so it keeps its original text when the sales
                                    // forecast node stays.
                                    sfLevel3TreeMenuNodeList.removeAll(needRemoveTreeMenuNodeList);
                                    // 隐藏销售预测后，节点改名为应用配置
                                    String menuText = ResManager.loadKDString("应用配置", "AppHomeFormPlugin_4", "ai-ids-plugin");
                                    treeMenuNode.setText(menuText);
                                }
                            }
                        }
                    }
                }
                // Top-level removal happens once, after all nodes and nested lists are processed.
                treeMenuNodeList.removeAll(needRemove);
            });
        }
    }

    /**
     * 功能 获取未订阅对应应用的订阅树菜单节点
     */
    private Set<String> getUnSubServiceTreeMenuNodeIdList() {
        // 未订阅对应应用的子应用节点/入口
        Set<String> unSubServiceTreeMenuNodeIdList = new HashSet<>();
        // Default when no tenant is found: node 1372405781785266176 is hidden and the cached count
        // stays 0.
        unSubServiceTreeMenuNodeIdList.add("1372405781785266176");
        int subCount = 0;
        RequestContext rc = RequestContext.get();
        // With a tenant present, the default set is cleared and rebuilt from the apps the tenant
        // has subscribed to.
        TenantDTO tenantDTO = tenantService().getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        if (tenantDTO != null) {
            JSONObject dataJo = dataAppService().getSubAppList(rc.getOrgId(), rc.getTenantId(), tenantDTO.getTenantId());
            // 删除默认订阅
            unSubServiceTreeMenuNodeIdList.clear();
            // Iterates every app type key. A null response leaves every array null, so nothing is
            // hidden and subCount stays 0.
            for (AppTypeEnum appType : AppTypeEnum.values()) {
                JSONArray subAppArray = dataJo == null ? null : dataJo.getJSONArray(appType.getKey());
                if (subAppArray != null && !subAppArray.isEmpty()) {
                    for (int index = 0; index < subAppArray.size(); index++) {
                        JSONObject appJo = subAppArray.getJSONObject(index);
                        String appId = appJo.getString("appId");
                        Integer status = appJo.getInteger("status");
                        // 未订阅，未上线
                        boolean isUnSubscribe = status == null || status.intValue() == AppStatusEnum.INIT.getKey()
                                || status.intValue() == AppStatusEnum.OFFLINE.getKey();
                        // Only sales-forecast apps affect node 1372405781785266176 and the cached
                        // showHomePage. If several match, the last one with a sub-service response
                        // sets the cached flag, and any unsubscribed one hides the node.
                        if (dataAppService().appIsSalesForecast(appId)) {
                            if (isUnSubscribe) {
                                unSubServiceTreeMenuNodeIdList.add("1372405781785266176");
                            }
                            JSONObject subServiceJo = dataAppService().getSubService(rc.getOrgId(), tenantDTO.getTenantId(), appId);
                            if (subServiceJo != null) {
                                int showHomePage = subServiceJo.getIntValue("showHomePage");
                                getCache().put(KEY_SALE_FORECAST_SHOW_HOME_PAGE, String.valueOf(showHomePage));
                            }
                        }
                        // Counts apps whose status is neither null, INIT nor OFFLINE. For example,
                        // two apps with statuses INIT and another value give subCount 1.
                        if (!isUnSubscribe) {
                            subCount++;
                        }
                    }
                }
            }
        }
        // Always written, including 0 when the tenant is missing, so later getSubCount calls never
        // see a leftover value from an earlier run.
        getCache().put(KEY_SUB_COUNT, String.valueOf(subCount));
        return unSubServiceTreeMenuNodeIdList;
    }

    /**
     * 功能: 打开页面前 如果租户不存在则新建租户
     * @param e
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        Object source = e.getSource();
        // Without a FormShowParameter or a root page id there is nothing to redirect or show a
        // loading indicator on, so the open is cancelled.
        if (!(source instanceof FormShowParameter)) {
            e.setCancel(true);
            return;
        }
        FormShowParameter fsp = (FormShowParameter) source;
        String rootPageId = fsp.getRootPageId();
        if (StringUtils.isEmpty(rootPageId)) {
            e.setCancel(true);
            return;
        }
        // 超过300毫秒未完成时显示加载提示
        AtomicInteger showLoadingStatus = new AtomicInteger(0);
        Object lock = new Object();
        ThreadUtils.schedule(() -> {
            synchronized (lock) {
                int status = showLoadingStatus.getAndSet(2);
                if (status == 0) {
                    FormTools.showLoadingAsync(rootPageId);
                }
            }
        }, 300L, TimeUnit.MILLISECONDS);
        try {
            SessionCache.get().clear();
            RequestContext rc = RequestContext.get();
            String platformCode = labelService().getPlatformCode();
            log.info("{} platformCode: {}", rc.getClientFullContextPath(), platformCode);
            TenantDTO tenantDTO = tenantService().getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
            boolean cancel = false;
            if (tenantDTO == null) {
                // 锁标记
                String flag = "true";
                // The flag key is scoped per tenant and account and is stored with an expiry
                // argument of 20. While it is set, repeated opens do not start another creation.
                String cacheKey = "tenant/create/flag/" + rc.getTenantId() + "/" + rc.getAccountId();
                String value = AppCache.get().get(cacheKey);
                if (!flag.equals(value)) {
                    AppCache.get().put(cacheKey, flag, 20);
                    ThreadUtils.execute(() -> {
                        // Checks the tenant again inside the background task before creating it,
                        // so an open that saw a stale null does not add a second tenant.
                        TenantDTO latestTenantDTO = tenantService().getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
                        if (latestTenantDTO == null) {
                            createTenant(rc);
                        }
                    });
                }
                // The page is redirected even when creation was started, because the tenant is not
                // yet available for this request.
                cancel = true;
            } else if (tenantDTO.getIdsPermission() == IdsPermissionEnum.NO.getKey()
                    || tenantDTO.getIdsPermission() == IdsPermissionEnum.UNAVAILABLE.getKey()) {
                cancel = true;
            }
            // Instead of cancelling, it rewrites the show parameter: modal style, cleared page id,
            // and the ids_confirm_dlg form id together with its config. The platform then opens
            // that dialog in place of the home page.
            if (cancel) {
                OpenStyle style = new OpenStyle();
                style.setShowType(ShowType.Modal);
                fsp.setOpenStyle(style);
                fsp.setPageId(null);
                fsp.setFormId("ids_confirm_dlg");
                fsp.setFormConfig(FormMetadataCache.getFormConfig(fsp.getFormId()));
            }
        } finally {
            synchronized (lock) {
                int status = showLoadingStatus.getAndSet(1);
                if (status == 2) {
                    FormTools.hideLoadingAsync(rootPageId);
                }
            }
        }
    }

    /**
     * 功能: 新建租户
     *
     * @param rc 请求上下文
     */
    public void createTenant(RequestContext rc) {
        IIdsParameterService idsParameterService = Services.get(IIdsParameterService.class);
        IdsParameter idsParameter = idsParameterService.getIdsParameter(rc.getOrgId());
        // The authority app id from the org's IDS parameters is sent as authorityClientId.
        String authorityClientId = idsParameter.getAuthorityAppId();
        List<TypeLabelKeys> typeLabelKeysList = new ArrayList<>();
        String platformCode = labelService().getPlatformCode();
        // Platform code "p" gives label type "p_customer".
        String customerLabelType = String.format("%s_customer", platformCode);
        {
            // 数据中心
            Account account = AccountUtils.getAccountById(rc.getAccountId());
            // The customer name is chosen in this order, later ones winning: tenant id, then
            // tenant info name when present, then the account name when it is not empty.
            String dataCenterName = account.getAccountName();
            String customerName = rc.getTenantId();
            if (rc.getTenantInfo() != null) {
                customerName = rc.getTenantInfo().getName();
            }
            if (StringUtils.isNotEmpty(dataCenterName)) {
                customerName = dataCenterName;
            }
            // Tenant "t1" and account "a1" give "t1_a1", used both as the customer label key and
            // in the tenant's label list.
            String extCustomerId = String.format("%s_%s", rc.getTenantId(), rc.getAccountId());
            // The customer label is saved before the tenant is added, so the key listed under
            // labels already exists.
            createCustomerLabel(rc, extCustomerId, customerName, customerLabelType);
            TypeLabelKeys sourceTypeLabelKeys = new TypeLabelKeys();
            sourceTypeLabelKeys.setLabelType(LabelTypeEnum.SOURCE.getKey());
            // The platform code is split on commas, so "p1,p2" yields source label keys p1 and p2.
            sourceTypeLabelKeys.setLabelKeyList(Arrays.asList(StringUtils.split(platformCode, ",")));
            typeLabelKeysList.add(sourceTypeLabelKeys);
            TypeLabelKeys customerTypeLabelKeys = new TypeLabelKeys();
            customerTypeLabelKeys.setLabelType(customerLabelType);
            customerTypeLabelKeys.setLabelKeyList(Collections.singletonList(extCustomerId));
            typeLabelKeysList.add(customerTypeLabelKeys);

            JSONObject paramsJo = new JSONObject();
            // 客户ID
            paramsJo.put("customerId", rc.getTenantId());
            // 租户名称
            paramsJo.put("tenantName", customerName);
            // 客户名称
            paramsJo.put("customerName", customerName);
            // 租户来源
            paramsJo.put("tenantSource", platformCode);
            // 租户描述
            paramsJo.put("tenantDesc", rc.getClientFullContextPath());
            // 租户地区
            paramsJo.put("tenantArea", null);
            // 标签key
            paramsJo.put("labels", typeLabelKeysList);
            // 数据中心ID
            paramsJo.put("dataCenterId", rc.getAccountId());
            // 数据中心名称
            paramsJo.put("dataCenter", dataCenterName);
            // 授权 clientId
            paramsJo.put("authorityClientId", authorityClientId);
            // 产品版本
            paramsJo.put("productVersion", CommonTools.getProductVersion());
            // 更新时间
            paramsJo.put("productVersionUtime", KDDateFormatUtils.getDateTimeFormat().format(new Date()));

            idsServer().getBaseResultByPost(rc.getOrgId(), "/ids/ids/tenant/add", paramsJo);
            // Clears the tenant service's cached entry for this org, tenant and account after the
            // add request.
            tenantService().clearCache(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        }
    }

    /**
     * 功能 客户定义打标签
     *
     * @param rc                请求上下文
     * @param extCustomerId     自定义客户id
     * @param customerName      客户名称
     * @param customerLabelType 客户标签类型
     */
    private void createCustomerLabel(RequestContext rc, String extCustomerId, String customerName, String customerLabelType) {
        LabelQuery labelQuery = new LabelQuery();
        labelQuery.setLabelKey(extCustomerId);
        labelQuery.setLabelName(customerName);
        // 启用状态
        labelQuery.setEnable(EnableEnum.AVAIL.getKey());
        labelQuery.setLabelType(customerLabelType);
        labelService().save(rc.getOrgId(), labelQuery);
    }

    /**
     * 功能: 客户端回调事件
     *
     * @param e 事件
     */
    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        // Only the "refreshMenu" callback is handled; other names fall through to the base
        // behaviour.
        if (KEY_REFRESH_MENU.equals(e.getName())) {
            // 刷新首页树节点
            FormTools.notifyMyServiceCardRefresh(this.getView());
            SessionCache.get().clear();
            FormViewPluginProxy pluginProxy = this.getView().getService(FormViewPluginProxy.class);
            // Only the first BizAppHomePlugin found is used, because of the break below.
            for (IFormPlugin formPlugin : pluginProxy.getPlugIns()) {
                if (formPlugin instanceof BizAppHomePlugin) {
                    String appId = (String) this.getView().getFormShowParameter().getCustomParam(KEY_APPID);
                    // Falls back to AppConstants.IDS_APP_ID when no app id was passed, before the
                    // navigation is rendered again.
                    if (StringUtils.isEmpty(appId)) {
                        this.getView().getFormShowParameter().setCustomParam(KEY_APPID, AppConstants.IDS_APP_ID);
                    }
                    // 重新配置权限
                    initTreeMenuDataListener();

                    BizAppHomePlugin bizAppHomePlugin = (BizAppHomePlugin) formPlugin;
                    JSONArray menus = bizAppHomePlugin.getMenuArray();
                    JSONArray qingMenus = bizAppHomePlugin.getQingMenuArray();
                    qingMenus = CommonUtil.nullIfEmpty(qingMenus);
                    bizAppHomePlugin.renderNavigation(menus, qingMenus);
                    break;
                }
            }
            FormTools.cachePageId(this.getView());
        }
    }
    @Override
    public void treeMenuClick(TreeNodeEvent treeNodeEvent) {
        // 树节点 id
        AppMenuInfo menu = AppMetadataCache.getAppMenuInfo("ids", treeNodeEvent.getNodeId().toString());
        if (menu != null) {
            String formId = menu.getFormId();
            // A menu entry that points at this home form activates the main tab instead of opening
            // anything.
            if (this.getView().getEntityId().equals(formId)) {
                Tab mainTab = this.getView().getControl(KEY_SUBMAINTAB);
                if (mainTab != null) {
                    mainTab.activeTab(KEY_APPMIANTAB);
                }
            } else {
                getCache().restore();
                // 是否上线
                String checkOnlineKey = "is_online_" + formId;
                // The prompt appears only when the cached value is exactly "false"; an absent key
                // means no prompt.
                if ("false".equals(getCache().get(checkOnlineKey))) {
                    // 未上线提示
                    String msg = ResManager.loadKDString("应用未上线，请等待上线后再查看！",
                            "AppHomeFormPlugin_2", "ai-ids-plugin");
                    String detail = ResManager.loadKDString("您可以电话联系我们快速上线！000-00000000", "AppHomeFormPlugin_3", "ai-ids-plugin");
                    this.getView().showConfirm(msg, detail, MessageBoxOptions.OK, ConfirmTypes.Wait, null);
                    // The key is removed after the prompt, so the prompt shows once until the flag
                    // is written again.
                    getCache().remove(checkOnlineKey);
                }
            }
        }
    }

    public void treeMenuDoubleClick(TreeNodeEvent treeNodeEvent) {
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
    }


}
