/*
 * Drives the app list card against a stub IDS server for one new tenant, in a single sequence.
 * Enabling the forecast app before any agreement grant only shows a tip and opens the agreement
 * form. After a grant is posted to the server, enabling again sets status 4 on the card and the
 * server, creates the common maintenance schedule plan for the tenant, syncs the tenant model
 * catalogue and logs success. Disabling an unsubscribed app shows the server's error text and
 * leaves its status unchanged.
 */
package kd.ai.ids.plugin.card;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import kd.ai.ids.core.IdsTestSupport;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.ObjectFactory;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.threads.ThreadPools;

import org.junit.jupiter.api.Test;

/**
 * 应用列表卡片：未签协议时提示并打开协议；签署后申请上线建维护任务、订阅、改状态；服务端失败时显示其消息
 */
class AppListCardPluginTest {

    @Test
    void applyOnlineNeedsTheAgreementThenSubscribesAndPlansMaintenance() throws Exception {
        IdsServer server = IdsTestSupport.start("cust-j2-list");
        String tenantId = IdsTestSupport.addTenant();

        FormView card = IdsTestSupport.show("ids_app_list");
        // Row 0 of each list holds the forecast app 1001 and the analysis app 2001, and both start
        // at status 0.
        assertEquals("1001", card.getModel().getValue("id_forecast", 0));
        assertEquals("2001", card.getModel().getValue("id_analysis", 0));
        assertEquals("0", card.getModel().getValue("status_forecast", 0));

        // 未签协议：提示并打开协议，不订阅
        card.selectRows("list_forecast", 0);
        card.click("enable_forecast");
        assertEquals("tip", card.getMessages().get(0).type);
        assertEquals("ids_service_agreement", card.getShownForms().get(0).getFormId());
        assertNull(IdsTestSupport.find("subscriptions", "tenantId", tenantId, "appId", "1001"));

        // 签署后申请上线
        JSONObject grant = new JSONObject();
        grant.put("tenantId", tenantId);
        Services.get(IIdsServerService.class).getBaseResultByPost(100000L, "/ids/clientproxy/agreement/grant/add", grant);
        card.click("enable_forecast");
        // Waits up to ten seconds for the background work started by the click, such as the
        // catalogue sync, before its effects are checked.
        ThreadPools.awaitIdle(10000);
        assertEquals("success", card.getMessages().get(1).type);
        assertEquals("4", card.getModel().getValue("status_forecast", 0));
        assertEquals(4, IdsTestSupport.find("subscriptions", "tenantId", tenantId, "appId", "1001").getIntValue("status"));
        ObjectFactory of = ScheduleService.getInstance().getObjectFactory();
        PlanInfo plan = null;
        // Keeps the last plan whose number is the common maintenance plan id; the job behind it
        // must carry this tenant's id, and its cron must match the one stored in the tenant
        // extras.
        for (PlanInfo pi : of.getScheduleDao().list()) {
            plan = "ids_common_maintain_plan_id".equals(pi.getNumber()) ? pi : plan;
        }
        assertEquals(tenantId, of.getJobDao().get(plan.getJobId()).getParams().get("tenantId"));
        assertEquals(plan.getCronExpression(), IdsTestSupport.find("tenantExtras", "tenantId", tenantId).getString("commonTaskCron"));
        // 从未上传过租户模型：后台同步目录
        assertTrue(server.getState().getJSONObject("tenantModels").getJSONObject(tenantId).getString("description").contains("1001"));
        // The newest operation log entry; its third field holds the message checked for the app id
        // and the success text.
        String[] log = LogServiceHelper.getLogs().get(LogServiceHelper.getLogs().size() - 1);
        assertTrue(log[2].contains("1001") && log[2].contains("成功"), String.join(",", log));

        // 未订阅的应用申请下线：显示服务端的消息，状态不变
        card.selectRows("list_analysis", 0);
        card.click("unable_analysis");
        assertEquals("error", card.getMessages().get(2).type);
        assertEquals("订阅服务不存在", card.getMessages().get(2).text);
        assertEquals("0", card.getModel().getValue("status_analysis", 0));
    }
}
