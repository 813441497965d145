/*
 * Tests the outlier detail list opened from the home menu. With the sales-forecast app online, the
 * list shows its columns and two rows. The mark operation opens a mark page for the selected row
 * as a tab of the home page, and repeating it only brings that tab forward. With the app at status
 * 2 the list is not opened and the home page shows a not-online confirm.
 */
package kd.ai.ids.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kd.ai.ids.core.IdsTestSupport;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Label;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.mvc.form.FormView;

import org.junit.jupiter.api.Test;

class ModelAnaOutlierDetailListPluginTest {
    private static final String LIST = "billlistappredictdetail";

    /** The home page for a fresh customer's tenant, the sales-forecast app set to the given status. */
    private static FormView openHome(String customerId, int status) throws Exception {
        IdsTestSupport.start(customerId).setSubscriptionStatus(IdsTestSupport.addTenant(), "1001", status);
        return IdsTestSupport.show("ids_apphome");
    }

    @Test
    void markOperationOpensTheMarkPageOfTheRowInTheHomeTab() throws Exception {
        FormView home = openHome("cust-j5-list", 1);
        String mainId = home.getMainView().getPageId();
        home.treeMenuClick("navigationbar", "1600000000000000004");
        // Forms opened from the menu use the form id followed by the main page id as their page
        // id, which is how the list is found here.
        FormView list = FormView.find("ids_outlier_detail_list" + mainId);

        BillList bl = list.getControl(LIST);
        List<String> keys = new ArrayList<>();
        for (IListColumn c : bl.getColumns()) {
            keys.add(c.getKey());
        }
        assertEquals("[fseq, id, fpreperiod, fpredimentypecodename, actvalue, prevalue, markcount, listopcolumnmark]", keys.toString());
        // Index 6 is markcount, the last data column before the operation column.
        assertTrue(((ListColumn) bl.getColumns().get(6)).isFixed());
        assertEquals(2, bl.getRealCount());
        assertEquals("华东公司->螺丝钉", bl.getRows().get(0).getString("fpredimentypecodename"));
        assertEquals("物料", ((Label) list.getControl("labelproductdim")).getText());

        list.selectRows(LIST, 0);
        list.invokeOperation("mark");
        // The mark page's id ends in the main page id, so marking the same row again finds this
        // page and reuses its tab, as the final checks show.
        FormView mark = FormView.find("101_201" + mainId);
        // The page is opened on behalf of the home page, so its parent is the home page rather
        // than the list.
        assertEquals(home.getPageId(), mark.getFormShowParameter().getParentPageId());
        assertEquals("异常标注-螺丝钉", mark.getFormShowParameter().getCaption());
        assertEquals("znsj001002", mark.getFormShowParameter().getCustomParam("modeltypeId"));
        assertEquals("华东公司>螺丝钉", ((Label) mark.getControl("predimentypecodename")).getText());

        // the same row again brings its open tab to the front instead of opening another page
        int shown = home.getShownForms().size();
        list.invokeOperation("mark");
        assertEquals(shown, home.getShownForms().size());
        assertEquals(mark.getPageId(), ((Tab) home.getControl("_submaintab_")).getActiveTab());
    }

    @Test
    void notOpenedWhileTheSalesForecastAppIsNotOnline() throws Exception {
        FormView home = openHome("cust-j5-off", 2);
        home.treeMenuClick("navigationbar", "1600000000000000004");
        assertNull(FormView.find("ids_outlier_detail_list" + home.getMainView().getPageId()));
        // the refused list flags the home page, which tells the user
        assertEquals("confirm: 应用未上线，请等待上线后再查看！", home.getMessages().get(home.getMessages().size() - 1).toString());
    }
}
