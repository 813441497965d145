/*
 * Tests the three-step configuration wizard of the sales-forecast app for a tenant with that app
 * online. The main test saves orgs, materials, customers and three sales orders. It then picks
 * prediction targets on step 0, which saves a scheme to the stub server, browses the model tree
 * and entity fields on step 1, checks store counts and data quality scores on step 2, finishes,
 * and reopens the wizard through the result page. The other test shows that missing choices, or a
 * target no server scheme supports, keep the wizard on step 0.
 */
package kd.ai.ids.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.ai.ids.core.IdsTestSupport;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class ApplicationConfigPluginTest {

    @Test
    void wizardRunsThroughThreeStepsOnHandMadeRows() throws Exception {
        IdsServer server = start("cust-j3");
        long org = save("bos_org", "number", "O1");
        save("bos_org", "number", "O2");
        // M1 is the only material with a group and the one on every order line; M2, O2 and C2
        // exist only to raise the counts shown on step 2.
        long material = save("bd_material", "number", "M1", "group", save("bd_materialgroup", "number", "G1"));
        save("bd_material", "number", "M2");
        long customer = save("bd_customer", "number", "C1");
        save("bd_customer", "number", "C2");
        // Three single-line orders of ten units each on O1, C1 and M1, which give the 3 orders and
        // the equal quantities the step 2 scores depend on.
        for (int i = 0; i < 3; i++) {
            DynamicObject so = BusinessDataServiceHelper.newDynamicObject("sm_salorder");
            so.set("billno", "SO" + i);
            so.set("org", org);
            so.set("customer", customer);
            so.set("biztime", new Date());
            DynamicObject e = so.getDynamicObjectCollection("billentry").addNew();
            e.set("material", material);
            e.set("qty", BigDecimal.TEN);
            SaveServiceHelper.save(new DynamicObject[]{so});
        }
        FormView v = IdsTestSupport.show("ids_application_config");
        // step 0: the server's options, named from AppConstants' maps
        assertEquals("[T+3(未来3个月), T+7(未来7天)]", ((Container) v.getControl("flexpanel_predict_length")).getItems()
                .stream().map(i -> i.get("name").toString()).collect(Collectors.toList()).toString());
        choose(v, "fsaleorgid");
        v.click("btnnext");
        JSONObject saved = server.getState().getJSONArray("predictTargetSchemes").getJSONObject(0);
        // Step 0 saves the chosen org, product, period and length as the first scheme on the
        // server.
        assertEquals("fsaleorgid fmaterialid fmonth 3", saved.getString("fpredimentypeOrg") + " "
                + saved.getString("fpredimentypeProduct") + " " + saved.getString("fpretimetype") + " " + saved.getString("ftntype"));
        // step 1: the app model's tree, the first entity's fields listed; a click lists another's
        assertEquals(Arrays.asList("root", "scm", "sm", "sm_salorder", "billentry", "bd", "bd_material", "bd_customer", "bos_org"),
                ids(((TreeView) v.getControl("treeviewapmodel")).getNodes().get(0), new ArrayList<>()));
        // Among the order header's fields, only fbiztime is marked as the increment field, with
        // value 1.
        assertEquals("[fbillno:0, forgid:0, fcustomerid:0, fbiztime:1]", fieldRows(v));
        // another user configuring at the same time lists his own entity's fields, and leaves this user's rows
        RequestContext.get().setCurrUserId(2L);
        FormView other = IdsTestSupport.show("ids_application_config", "stepIndex", 0);
        choose(other, "fsaleorgid");
        other.click("btnnext");
        other.treeNodeClick("treeviewapmodel", "bd_customer");
        RequestContext.get().setCurrUserId(1L);
        v.invokeOperation("refresh");
        assertEquals("[fbillno:0, forgid:0, fcustomerid:0, fbiztime:1]", fieldRows(v));
        v.treeNodeClick("treeviewapmodel", "billentry");
        assertEquals("单据：物料明细(billentry) 表名：t_sm_salorderentry", text(v, "labelapentitybaseinfo", "labelaptablebaseinfo"));
        v.invokeOperation("refresh");
        assertEquals("[fmaterialid:0, fqty:0]", fieldRows(v));
        // step 2: the app, the store's counts and the orders' score
        v.click("btnnext");
        // Two orgs, one material group, two materials, two customers and three orders, all counted
        // from the rows saved above.
        assertEquals("销售预测 数据中心一 2 1 2 2 3", text(v, "labelapappname", "labelapdatacenter", "labelapbizorgcount",
                "labelapmaterialgroupcount", "labelapmaterialcount", "labelapcustomercount", "labelapordercount"));
        // equal quantities: dispersion and outliers 100; billstatus empty in 3 of 33 cells: 90.9; 3 orders of 1000: 0.3
        JSONObject score = JSON.parseObject(JSON.toJSONString(((CustomControl) v.getControl("customcontrolap")).getData()));
        // The overall score 72.8 equals the mean of the four check scores: (100 + 100 + 90.9 +
        // 0.3) / 4 = 291.2 / 4.
        assertEquals("[100.0, 100.0, 90.9, 0.3] 72.8", score.getJSONArray("checkList").stream()
                .map(i -> ((JSONObject) i).getString("score")).collect(Collectors.toList()) + " " + score.get("Score"));
        v.click("btnok");
        // Finishing swaps the config panel for the result panel on the same page.
        assertTrue(v.isVisible("flexconfigresult") && !v.isVisible("flexconfig"));
        // a saved scheme: the wizard opens at the result; the result page's Reconfigure opens it at step 0, choices set
        assertTrue(IdsTestSupport.show("ids_application_config").isVisible("flexconfigresult"));
        FormView result = IdsTestSupport.show("ids_config_result");
        assertEquals("配置完成", text(result, "labelconfiged"));
        result.click("btnreconfig");
        FormView wizard = FormView.find(result.getShownForms().get(0).getPageId());
        // Reconfigure opens the wizard at step 0 with the finish button hidden and the saved
        // choices filled in: the org dimension is on and the length is 3.
        assertTrue(wizard.isVisible("flexconfig") && !wizard.isVisible("btnok"));
        assertEquals("true 3", wizard.getModel().getValue("fsaleorgid") + " " + wizard.getModel().getValue("radiogroup_predict_length"));
    }

    @Test
    void saveFailureStaysOnStepZero() throws Exception {
        start("cust-j3-fail");
        FormView v = IdsTestSupport.show("ids_application_config");
        v.click("btnnext");
        // Clicking next with nothing chosen names all five required choices in one message.
        assertEquals("请选择“组织维度”、 “产品维度”、 “预测周期”、 “预测长度”、 “预测值”。", v.getMessages().get(0).text);
        // an org dimension the form offers but no model scheme of the server supports
        choose(v, "fsaleorgid_fsaledeptid");
        v.click("btnnext");
        assertEquals("没有支持所选预测目标的模型方案：fsaleorgid_fsaledeptid", v.getMessages().get(1).text);
        // After the failed save the first tab stays active, the previous button stays disabled and
        // the model tree is not built.
        assertEquals("tabpageap", ((Tab) v.getControl("guidecontent")).getActiveTab());
        assertFalse(v.isEnable("btnprev"));
        assertTrue(((TreeView) v.getControl("treeviewapmodel")).getNodes().isEmpty());
    }

    /** A fresh tenant of the customer with the sales-forecast app online. */
    private static IdsServer start(String customerId) throws Exception {
        IdsServer server = IdsTestSupport.start(customerId);
        AccountUtils.putAccount(new Account("dc01", "数据中心一"));
        server.setSubscriptionStatus(IdsTestSupport.addTenant(), "1001", 1);
        return server;
    }

    /**
     * Sets every step 0 choice as a user would, so change events fire; only the org dimension
     * field varies between calls.
     */
    private static void choose(FormView v, String orgDim) {
        v.setValueByUser(orgDim, true);
        v.setValueByUser("fmaterialid", true);
        v.setValueByUser("radiogroup_predict_period", "fmonth");
        v.setValueByUser("radiogroup_predict_length", "3");
        v.setValueByUser("radiogroup_predict_value", "fqty_fallamount");
    }

    private static String text(FormView v, String... labels) {
        return Arrays.stream(labels).map(k -> ((Label) v.getControl(k)).getText()).collect(Collectors.joining(" "));
    }

    private static String fieldRows(FormView v) {
        return ((BillList) v.getControl("billlistapenityfield")).getRows().stream()
                .map(r -> r.getString("fieldkey") + ":" + r.getString("incrementfield")).collect(Collectors.toList()).toString();
    }

    private static List<String> ids(TreeNode n, List<String> out) {
        out.add(n.getId());
        n.getChildren().forEach(c -> ids(c, out));
        return out;
    }

    /**
     * Saves a new row of the entity from field names and values given alternately in kv, and
     * returns its generated id.
     */
    private static long save(String entity, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o.getLong("id");
    }
}
