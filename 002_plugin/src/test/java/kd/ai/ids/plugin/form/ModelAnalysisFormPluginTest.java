/*
 * Drives the model-analysis dashboard end to end through the form host, as a user would. Each test
 * starts a server for a fresh customer, opens the app home, sets the app's subscription status to
 * 1 and opens the dashboard from the navigation menu. It then changes combos, picks filter values,
 * types into a filter, clicks chart bars, and uses refresh and reset. It checks the chart series,
 * the filter query stored in the page cache and the rows of the forms the dashboard opens. Call
 * homeOf before dashboard, since homeOf fills the server and tenantId fields that the tests use
 * afterwards.
 */
package kd.ai.ids.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.ids.core.IdsTestSupport;
import kd.ai.ids.core.cache.IdsPageCache;
import kd.ai.ids.core.query.data.FilterItemValuesDTO;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.chart.Chart;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.threads.ThreadPools;

class ModelAnalysisFormPluginTest {
    /**
     * Id of the navigation tree node that dashboard clicks to open the analysis page.
     */
    private static final String MENU_NODE = "1600000000000000003";
    /**
     * Both server and tenantId are set by homeOf and hold only after it has run in the current
     * test.
     */
    private IdsServer server;
    private String tenantId;

    /** Online: both charts for the default query. */
    @Test
    void showsBothChartsWhenOnline() throws Exception {
        FormView home = homeOf("cust-j4-ma");
        // Set before the dashboard opens, so its first load already sees the app's status as 1.
        server.setSubscriptionStatus(tenantId, "1001", 1);
        FormView v = dashboard(home);
        // The scheme and value type the page selects on open without any user input.
        assertEquals("znsj001002", v.getModel().getValue("combomodschemeselect"));
        assertEquals("fqty", v.getModel().getValue("combofprevaluetype"));
        // Each inner list is one series' data as Arrays.toString renders it, and a null marks a
        // point with no value.
        assertEquals("[[305.0, 759.0, 219.0, null], [307.0, 306.0, 269.0, 130.0]]", series(v, "pointlinechartyeartrend"));
        // The third series is the change of the second over the first in percent, rounded to two
        // places, and null where the first is null: (307 − 305) / 305 × 100 = 0.66 and (306 − 759)
        // / 759 × 100 = −59.68.
        assertEquals("[[305.0, 759.0, 219.0, null], [307.0, 306.0, 269.0, 130.0], [0.66, -59.68, 22.83, null]]",
                series(v, "customchartlasttrend"));
        assertEquals(false, v.isLoading());

        // A user edit of the scheme reloads the charts, and the other scheme gives two points per
        // series.
        v.setValueByUser("combomodschemeselect", "znsj001001");
        assertEquals("[[350.0, 795.0], [350.0, 357.0]]", series(v, "pointlinechartyeartrend"));
    }

    /** A value picked in the filter list goes into the next query, the charts and the chart click's detail list. */
    @Test
    void pickedFilterValueNarrowsQueryChartsAndDrillDown() throws Exception {
        FormView home = homeOf("cust-j4-ma2");
        server.setSubscriptionStatus(tenantId, "1001", 1);
        FormView v = dashboard(home);
        // Clicking a filter field opens a picker form, which last(v) returns as the newest shown
        // form.
        v.click("predimenttype_org");
        FormView f7 = FormView.find(last(v).getPageId());
        BillList list = f7.getControl("billlistap");
        assertEquals("[华东公司, 华南公司]", names(list.getRows(), "name"));
        f7.selectRows("billlistap", 0);
        f7.invokeOperation("returndata");

        // After refresh the first filter item holds the picked org's id 101, where reset later
        // puts back -1.
        v.click("btnrefresh");
        assertEquals("101", filterValues(v).get(0).getValues());
        assertEquals("[[200.0, 649.0, 210.0, null], [199.0, 199.0, 205.0, 130.0]]", series(v, "pointlinechartyeartrend"));

        // type-ahead: the values matching what is typed
        v.callControlMethod("predimenttype_material", "getLookUpList", Arrays.<Object>asList("", "母"));
        // The second argument is the typed text. The matches come back as element 3 of the newest
        // client call, and a size of 1 means one match.
        Object[] lookUp = (Object[]) v.getClientCalls().get(v.getClientCalls().size() - 1)[3];
        assertEquals(1L, ((Map<?, ?>) lookUp[0]).get("size"));

        // a bar of the last trend opens that month's details for the chosen org
        v.chartClick("customchartlasttrend", "实际销量", "24.03");
        // The chart click opens a detail list limited to the clicked period and to the org picked
        // above, so both rows carry it.
        BillList rows = FormView.find(last(v).getPageId()).getControl("billlistappredictdetail");
        assertEquals("[2024-03-01, 2024-03-01]", names(rows.getRows(), "fpreperiod"));
        assertEquals("[华东公司, 华东公司]", names(rows.getRows(), "orgname"));

        // Reset sets the filter back to -1 and the charts back to the figures of the default
        // query.
        v.click("btnreset");
        assertEquals("-1", filterValues(v).get(0).getValues());
        assertEquals("[[305.0, 759.0, 219.0, null], [307.0, 306.0, 269.0, 130.0]]", series(v, "pointlinechartyeartrend"));
    }

    /** A value picked in one filter stays chosen after type-ahead searches in it, while another filter holds a value. */
    @Test
    void pickedValueKeptAfterTypeAhead() throws Exception {
        FormView home = homeOf("cust-j4-ma3");
        server.setSubscriptionStatus(tenantId, "1001", 1);
        FormView v = dashboard(home);
        // Row 1 of each picker is the second value, which after refresh shows as 102 and 202.
        pick(v, "predimenttype_org", 1);
        pick(v, "predimenttype_material", 1);
        v.click("btnrefresh");
        assertEquals("102", filterValues(v).get(0).getValues());
        assertEquals("202", filterValues(v).get(1).getValues());

        // Two searches that match and one that matches nothing. None of them may change the
        // material value picked earlier.
        for (String search : Arrays.asList("螺", "M001", "none")) {
            v.callControlMethod("predimenttype_material", "getLookUpList", Arrays.<Object>asList("", search));
        }
        v.click("btnrefresh");
        assertEquals("202", filterValues(v).get(1).getValues());
    }

    /**
     * Opens a filter's picker, selects the zero-based row and returns it to the dashboard. The
     * value shows in the filter query only after the next refresh.
     */
    private static void pick(FormView v, String key, int row) {
        v.click(key);
        FormView f7 = FormView.find(last(v).getPageId());
        f7.selectRows("billlistap", row);
        f7.invokeOperation("returndata");
    }

    /**
     * Starts a server for the customer, registers a tenant and opens the app home. It then waits
     * up to 5000 ms for the thread pools to go idle, so the menu is built before dashboard clicks
     * it.
     */
    private FormView homeOf(String customerId) throws Exception {
        server = IdsTestSupport.start(customerId);
        tenantId = IdsTestSupport.addTenant();
        FormView home = IdsTestSupport.show("ids_apphome");
        ThreadPools.awaitIdle(5000); // the home page's background work
        return home;
    }

    /**
     * The analysis page is found by its form id joined with the main view's page id, which works
     * only after the menu click has opened it.
     */
    private static FormView dashboard(FormView home) {
        home.treeMenuClick("navigationbar", MENU_NODE);
        return FormView.find("ids_model_analysis" + home.getMainView().getPageId());
    }

    /**
     * The form most recently shown from this view; callers use it right after a click that opens
     * one.
     */
    private static FormShowParameter last(FormView v) {
        return v.getShownForms().get(v.getShownForms().size() - 1);
    }

    /**
     * Builds a ModelAnalysisContext over the same page id to read back the filter query that the
     * page stored in its page cache.
     */
    private static List<FilterItemValuesDTO> filterValues(FormView v) {
        return new ModelAnalysisContext(new IdsPageCache(v.getPageId())).getCurFilterItemQuery().getFilterItemValuesDTOList();
    }

    /**
     * Joins the Arrays.toString form of each series in order, so a whole chart can be compared as
     * one string.
     */
    private static String series(FormView v, String key) {
        List<String> data = new ArrayList<>();
        v.<Chart>getControl(key).getSeries().forEach(s -> data.add(Arrays.toString(s.getData())));
        return data.toString();
    }

    /**
     * One field of each row, in row order, as a list string.
     */
    private static String names(List<DynamicObject> rows, String field) {
        List<Object> values = new ArrayList<>();
        rows.forEach(row -> values.add(row.get(field)));
        return values.toString();
    }
}
