/*
 * Points the app parameters at the started server's URL, with a client id, secret and read
 * timeout. It then sets the request context and account before saving business rows or opening
 * forms, since both of those use them. After the first home open, it waits for the thread pools to
 * go idle before reading the tenant that open created. The second open's menu and cards, the
 * scheduler's jobs and plans after the maintenance run, and selected members of the server state
 * are then printed.
 */
package kd.ai.ids.example;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.ai.ids.core.service.ITenantService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.core.utils.TaskUtils;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.tree.TreeMenuNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeMenu;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.tenant.TenantInfo;
import kd.bos.threads.ThreadPools;

/**
 * The start: does the host's part and no more. It starts the IDS server stand-in, sets the app parameters and a
 * request context, puts a few business rows into the store, opens the home page twice (the first open creates the
 * tenant), runs the maintenance job once as its plan would, and prints what the views show and what the server holds.
 * Argument: the server's data file (default: ids-data.json on the classpath).
 */
public class Start {
    /**
     * Customer id, used as the request context's tenant id.
     */
    private static final String CUSTOMER = "ids-demo";

    public static void main(String[] args) throws Exception {
        // args[0], when given, names the server's data file, and otherwise the default is used.
        IdsServer server = (args.length > 0 ? new IdsServer(0, args[0]) : new IdsServer(0)).start();
        System.out.println("IDS server stand-in: " + server.getUrl());
        Map<String, Object> params = new HashMap<>();
        params.put("idsserverurl", server.getUrl());
        params.put("authorityappid", "ids-demo-client");
        params.put("authorityappsecret", "ids-demo-secret");
        params.put("readtimeout", 15000);
        // Stored under the app id before anything calls the server, so the server URL from the
        // line above is used.
        SystemParamServiceHelper.setAppParameter(AppConstants.IDS_APP_ID, params);
        ServiceFactory.setModeType(1);
        RequestContext rc = new RequestContext();
        rc.setTenantId(CUSTOMER);
        rc.setAccountId("dc01");
        rc.setOrgId(100000L);
        rc.setCurrUserId(1L);
        rc.setUserName("demo");
        rc.setUid("1");
        rc.setGlobalSessionId("session-demo");
        rc.setTenantInfo(new TenantInfo("演示客户"));
        rc.setClientFullContextPath("http://localhost:8080/demo/");
        RequestContext.set(rc);
        AccountUtils.putAccount(new Account("dc01", "演示数据中心"));
        addBusinessRows();

        // The first open may return null, which prints as nothing.
        FormView first = openHome();
        System.out.println("1st open of ids_apphome shows: " + (first == null ? "nothing" : first.getEntityId()));
        // Waits up to 10000 ms for the background work of the first open, before reading the
        // tenant back.
        ThreadPools.awaitIdle(10000);
        TenantDTO tenant = Services.get(ITenantService.class).getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        System.out.println("tenant created: " + (tenant == null ? null : tenant.getTenantId()));

        FormView home = openHome();
        // The second open is expected to return a view, since its entity id is read without a null
        // check.
        System.out.println("2nd open of ids_apphome shows: " + home.getEntityId() + ", menu:");
        printNodes(((TreeMenu) home.getControl("navigationbar")).getNodes(), "  ");
        System.out.println("  messages: " + home.getMessages() + ", opened forms: "
                + home.getShownForms().stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
        // Each card the home page opened is found by its page id, and only two card types are
        // printed.
        for (FormShowParameter card : home.getShownForms()) {
            FormView v = FormView.find(card.getPageId());
            if ("ids_my_service".equals(card.getFormId())) {
                System.out.println("  ids_my_service: applied " + ((Label) v.getControl("applycount")).getText()
                        + ", online " + ((Label) v.getControl("onlinecount")).getText());
            } else if ("ids_app_list".equals(card.getFormId())) {
                // The app list has one entry per type, and its entity and field keys take the type
                // as a suffix.
                for (String type : new String[]{"forecast", "analysis"}) {
                    for (DynamicObject r : v.getModel().getEntryEntity("list_" + type)) {
                        System.out.println("  ids_app_list: " + r.get("name_" + type) + ", status " + r.get("status_" + type));
                    }
                }
            }
        }

        // Same order as in the job tests: create the common task, run it now, then wait for
        // background work.
        TaskUtils.createCommonTask(tenant, rc.getCurrUserId(), rc.getOrgId());
        ScheduleService.getInstance().runJobNow("ids_common_maintain_job_id");
        ThreadPools.awaitIdle(10000);
        System.out.println("scheduler after the maintenance job:");
        for (JobInfo job : ScheduleService.getInstance().getObjectFactory().getJobDao().list()) {
            System.out.println("  job " + job.getId() + " " + job.getName() + " taskType=" + job.getParams().get("taskType"));
        }
        for (PlanInfo plan : ScheduleService.getInstance().getObjectFactory().getScheduleDao().list()) {
            // A plan prints its cron when it has one, otherwise its period and repeat mode.
            System.out.println("  plan " + plan.getNumber() + (plan.getCronExpression() != null ? " cron " + plan.getCronExpression()
                    : " every " + plan.getPeriod() + " " + plan.getRepeatMode()));
        }

        JSONObject state = server.getState();
        System.out.println("server holds:");
        for (Object t : state.getJSONArray("tenants")) {
            // Only the listed members of each tenant, in the listed order.
            System.out.println("  tenant " + pick((JSONObject) t, "tenantId", "customerId", "tenantName", "tenantSource", "productVersion", "labels"));
        }
        System.out.println("  labels " + state.get("labels"));
        System.out.println("  tenant extra " + state.get("tenantExtras"));
        System.out.println("  tenant model " + state.get("tenantModels"));
        for (Object t : state.getJSONArray("tasks")) {
            System.out.println("  task " + pick((JSONObject) t, "name", "taskType", "status", "mod"));
        }
        server.stop();
        // the core's delay scheduler keeps non-daemon threads alive
        System.exit(0);
    }

    private static JSONObject pick(JSONObject jo, String... keys) {
        // The true argument makes the fastjson object keep insertion order, so members print in
        // the order of keys.
        JSONObject picked = new JSONObject(true);
        for (String key : keys) {
            picked.put(key, jo.get(key));
        }
        return picked;
    }

    /**
     * Shows the home form by form id only and returns what FormView.show gives, which may be null.
     */
    private static FormView openHome() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("ids_apphome");
        return FormView.show(p);
    }

    /** Two orgs, a material group with two materials, two customers, and sales orders with entries. */
    private static void addBusinessRows() {
        // Primary keys are read after row has saved each record.
        Object[] orgs = {row("bos_org", "ORG01", "华东销售公司").getPkValue(), row("bos_org", "ORG02", "华南销售公司").getPkValue()};
        DynamicObject group = row("bd_materialgroup", "MG01", "饮料");
        DynamicObject m1 = row("bd_material", "M001", "矿泉水");
        DynamicObject m2 = row("bd_material", "M002", "果汁");
        // Materials get their group after their first save, so they are saved a second time.
        m1.set("group", group.getPkValue());
        m2.set("group", group.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{m1, m2});
        Object[] customers = {row("bd_customer", "C001", "客户甲").getPkValue(), row("bd_customer", "C002", "客户乙").getPkValue()};
        // i % 2 alternates org and material, i / 2 gives customer C001 twice then C002, and each
        // order is 30 days older. i = 3 gives SO-0004 for ORG02, C002 and M002, with qty 40 and
        // about 90 days back.
        for (int i = 0; i < 4; i++) {
            DynamicObject order = BusinessDataServiceHelper.newDynamicObject("sm_salorder");
            order.set("billno", "SO-000" + (i + 1));
            order.set("org", orgs[i % 2]);
            order.set("customer", customers[i / 2]);
            order.set("biztime", new Date(System.currentTimeMillis() - i * 86400000L * 30));
            order.set("billstatus", "C");
            DynamicObject entry = order.getDynamicObjectCollection("billentry").addNew();
            entry.set("material", (i % 2 == 0 ? m1 : m2).getPkValue());
            entry.set("qty", new BigDecimal(10 * (i + 1)));
            SaveServiceHelper.save(new DynamicObject[]{order});
        }
    }

    /**
     * New record of the entity with number, name and enable set, saved before it is returned.
     */
    private static DynamicObject row(String entity, String number, String name) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        o.set("number", number);
        o.set("name", name);
        o.set("enable", true);
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o;
    }

    /**
     * Depth-first print of the tree, with the indent two spaces deeper per level.
     */
    private static void printNodes(List<TreeMenuNode> nodes, String indent) {
        for (TreeMenuNode n : nodes) {
            System.out.println(indent + n.getText() + " (" + n.getId() + ")");
            printNodes(n.getChildren(), indent + "  ");
        }
    }
}
