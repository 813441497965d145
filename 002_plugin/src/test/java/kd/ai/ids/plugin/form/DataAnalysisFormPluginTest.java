/*
 * Tests the data analysis viewer and the algorithm description page. With apps 1001 and 2001 both
 * online, the viewer lists both, selects 1001 first and shows a no-result label because that app
 * has no reports. Switching to 2001 shows its report panel with two reports and the first one
 * loaded, and picking the other report reloads the custom control. The description page shows the
 * passed HTML and one image per metric name.
 */
package kd.ai.ids.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.ai.ids.core.IdsTestSupport;
import kd.ai.ids.core.constants.AppConstants;
import kd.ai.ids.core.enumtype.AppStatusEnum;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormView;

import org.junit.jupiter.api.Test;

class DataAnalysisFormPluginTest {

    @Test
    void viewerShowsFirstReportAndSwitches() throws Exception {
        IdsServer server = IdsTestSupport.start("cust-j6-report");
        String tenantId = IdsTestSupport.addTenant();
        server.setSubscriptionStatus(tenantId, "1001", AppStatusEnum.ONLINE.getKey());
        server.setSubscriptionStatus(tenantId, "2001", AppStatusEnum.ONLINE.getKey());

        // 预测应用排在前面且没有报告：显示“暂无结果”
        FormView v = IdsTestSupport.show("ids_data_analysis");
        assertEquals(2, ((ComboEdit) v.getControl("dataappselect")).getComboItems().size());
        assertEquals("1001", v.getModel().getValue("dataappselect"));
        assertEquals("暂无结果", ((Label) v.getControl("labelapnoresult")).getText());
        assertFalse(v.isVisible("flexpanelapreport"));

        v.setValueByUser("dataappselect", "2001");
        assertTrue(v.isVisible("flexpanelapreport"));
        assertEquals(2, ((ComboEdit) v.getControl("dataanalysisreportselect")).getComboItems().size());
        // The first of the app's reports, value 1, is selected by default and its content is
        // pushed to the custom control.
        assertEquals("1", v.getModel().getValue("dataanalysisreportselect"));
        CustomControl report = v.getControl("customcontrolap");
        assertTrue(report.getData().toString().contains("2024年1月经营分析"));

        v.setValueByUser("dataanalysisreportselect", "2");
        assertTrue(report.getData().toString().contains("客户甲的集中采购"));
        // The control's hideLoading event ends the view's loading state.
        v.customEvent("customcontrolap", "hideLoading", null);
        assertFalse(v.isLoading());
    }

    @Test
    void algorithmDescriptionShowsItsTextAndMetricImages() throws Exception {
        IdsTestSupport.start("cust-j6-desc");
        FormView v = IdsTestSupport.show("ids_algorithm_desc", "algorithmDesc", "<p>MAPE：平均绝对百分比误差</p>");
        assertEquals("<p>MAPE：平均绝对百分比误差</p>", ((Html) v.getControl("htmlalgoritmdesc")).getConent());
        for (String metric : AppConstants.ALGORITHM_ERROR_ARR) {
            // Checks one image control per entry of ALGORITHM_ERROR_ARR; each control's key is
            // imageap followed by the metric name.
            assertTrue(((Image) v.getControl("imageap" + metric)).getUrl().endsWith("/" + metric + ".png"));
        }
    }
}
