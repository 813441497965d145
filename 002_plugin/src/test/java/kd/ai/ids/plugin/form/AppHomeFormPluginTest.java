/*
 * Tests the app home page against a stub server. A first open for an unknown customer shows a
 * confirm dialog and creates the tenant in the background. Later opens build the navigation menu
 * from the tenant's subscriptions and hide unsubscribed apps. An app that is applied for but not
 * yet online refuses its forms, and the home page shows the confirm once.
 */
package kd.ai.ids.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.ai.ids.core.IdsTestSupport;
import kd.ai.ids.core.cache.IdsPageCache;
import kd.ai.ids.core.enumtype.AppStatusEnum;
import kd.ai.ids.core.service.ITenantService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.context.RequestContext;
import kd.bos.entity.tree.TreeMenuNode;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeMenu;
import kd.bos.mvc.form.FormView;
import kd.bos.threads.ThreadPools;

import org.junit.jupiter.api.Test;

class AppHomeFormPluginTest {
    /**
     * Menu node ids of the sales-forecast app and of the report entry, checked against the
     * navigation tree.
     */
    private static final String SALES_FORECAST = "1372405781785266176";
    private static final String REPORT = "1399091351399713792";

    private static FormView open() {
        return IdsTestSupport.show("ids_apphome");
    }

    /**
     * Creates the tenant for the current request directly through the plugin, then looks up its id
     * by org, customer and account.
     */
    private static String tenantOf(String customerId) {
        RequestContext rc = RequestContext.get();
        new AppHomeFormPlugin().createTenant(rc);
        return Services.get(ITenantService.class).getTenantDTO(rc.getOrgId(), customerId, rc.getAccountId()).getTenantId();
    }

    private static List<String> ids(List<TreeMenuNode> nodes) {
        List<String> ids = new ArrayList<>();
        for (TreeMenuNode n : nodes) {
            ids.add(n.getId());
        }
        return ids;
    }

    private static List<TreeMenuNode> menu(FormView home) {
        return ((TreeMenu) home.getControl("navigationbar")).getNodes();
    }

    @Test
    void firstOpenCreatesTenantThenMenuHidesUnsubscribedApp() throws Exception {
        IdsServer server = IdsTestSupport.start("cust-j1-home");
        // With no tenant yet, the home page is replaced by the confirm dialog while tenant
        // creation runs on a thread pool, which must be idle before the tenant is looked up.
        assertEquals("ids_confirm_dlg", open().getEntityId());
        assertTrue(ThreadPools.awaitIdle(10000));
        JSONObject tenant = IdsTestSupport.find("tenants", "customerId", "cust-j1-home");
        assertEquals("dc01", tenant.getString("dataCenterId"));
        assertTrue(server.getState().getJSONArray("labels").toString().contains("cust-j1-home_dc01"));

        server.setSubscriptionStatus(tenant.getString("tenantId"), "2001", AppStatusEnum.ONLINE.getKey());
        FormView home = open();
        assertEquals("ids_apphome", home.getEntityId());
        // Only app 2001 is online, so the forecast app's node is absent and only the first node
        // and the report node remain.
        assertEquals("[1600000000000000001, " + REPORT + "]", ids(menu(home)).toString());
        // 首页主页签里放着两张卡片
        assertEquals("ids_my_service", home.getShownForms().get(0).getFormId());
        assertEquals("ids_app_list", home.getShownForms().get(1).getFormId());
    }

    @Test
    void reportAndConfigNodesFollowSubscriptions() throws Exception {
        IdsServer server = IdsTestSupport.start("cust-j1-none");
        tenantOf("cust-j1-none");
        assertEquals("[1600000000000000001]", ids(menu(open())).toString());

        // 销售预测已上线但不显示其首页：配置页节点隐藏，父节点改名
        IdsTestSupport.start("cust-j1-nohome");
        // setSubscriptionStatus returns the stored subscription, so put sets showHomePage to 0 on
        // the server's copy.
        server.setSubscriptionStatus(tenantOf("cust-j1-nohome"), "1001", AppStatusEnum.ONLINE.getKey()).put("showHomePage", 0);
        List<TreeMenuNode> nodes = menu(open());
        assertEquals("[1600000000000000001, " + SALES_FORECAST + ", " + REPORT + "]", ids(nodes).toString());
        TreeMenuNode parent = nodes.get(1).getChildren().get(0);
        assertEquals("应用配置", parent.getText());
        assertEquals("[1600000000000000002]", ids(parent.getChildren()).toString());
    }

    @Test
    void offlineFormShowsNotOnlineConfirmOnce() throws Exception {
        IdsServer server = IdsTestSupport.start("cust-j1-apply");
        server.setSubscriptionStatus(tenantOf("cust-j1-apply"), "1001", AppStatusEnum.APPLY_ONLINE.getKey());
        FormView home = open();
        // 已申请未上线：菜单可见，模型分析拒绝打开并告知首页
        home.treeMenuClick("navigationbar", "1600000000000000003");
        assertEquals("[confirm: 应用未上线，请等待上线后再查看！]", home.getMessages().toString());
        // The refusal must not leave an online flag for the model analysis form in the home page
        // cache.
        assertNull(new IdsPageCache(home.getPageId()).get("is_online_ids_model_analysis"));

        home.treeMenuClick("navigationbar", "1600000000000000001");
        // Clicking the first node goes back to the home main tab without showing the confirm
        // again, so the message count stays 1.
        assertEquals("appmiantab", ((Tab) home.getControl("_submaintab_")).getActiveTab());
        assertEquals(1, home.getMessages().size());
    }
}
