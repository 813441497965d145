/*
 * Exercises the outlier mark detail page. open starts a server for a fresh customer, adds a
 * tenant, sets the app's status to 1 and shows the page for dimension 101_201 with its display
 * name and model type. The tests send the chart's custom events, switch views through the list
 * box, edit tag fields and delete selected rows. They check the chart data the page pushes, the
 * grid rows, the newest page message and the marks held in the server state. chartData and last
 * read back what the page produced, and the assertions rely on each action having finished by the
 * time its call returns.
 */
package kd.ai.ids.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.ai.ids.core.IdsTestSupport;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormView;

import org.junit.jupiter.api.Test;

class OutlierMarkDetailPluginTest {
    /**
     * Custom chart control that both receives the page's data and raises the custom events.
     */
    private static final String CHART = "ai_ids_error_mark_line";
    /**
     * List box whose items switch the grid between the billentry, markentry and markdate views.
     */
    private static final String LISTBOX = "listboxoutlier";
    private static final String BILLS = "billentryentity";
    /**
     * Set by open and used only after it.
     */
    private IdsServer server;
    private String tenantId;

    /** The mark page of dimension 101_201 as the outlier list opens it, for a fresh customer with the app ONLINE. */
    private FormView open(String customerId) throws Exception {
        server = IdsTestSupport.start(customerId);
        tenantId = IdsTestSupport.addTenant();
        server.setSubscriptionStatus(tenantId, "1001", 1);
        return IdsTestSupport.show("ids_outlier_mark_detail", "fpredimentypeCode", "101_201",
                "fpredimentypeCodeName", "华东公司->螺丝钉", "modeltypeId", "znsj001002");
    }

    /**
     * Serialising the control's data to JSON and parsing it back turns whatever object it holds
     * into a JSONObject, from which its data member is taken.
     */
    private static JSONObject chartData(FormView v) {
        return JSON.parseObject(JSON.toJSONString(((CustomControl) v.getControl(CHART)).getData())).getJSONObject("data");
    }

    /**
     * Newest page message as text, with its kind before the colon, such as "success: …" or "tip:
     * …".
     */
    private static String last(FormView v) {
        return v.getMessages().get(v.getMessages().size() - 1).toString();
    }

    @Test
    void tagEditSavesABillMarkThatTheMarkedBillsListAndBatchDeleteRemoves() throws Exception {
        FormView v = open("cust-j5-mark");
        // The chart gets four consecutive days, and the list box offers three views.
        assertEquals("[\"2024-02-08\",\"2024-02-09\",\"2024-02-10\",\"2024-02-11\"]", chartData(v).getString("ftimeList"));
        assertEquals(3, ((Listbox) v.getControl(LISTBOX)).getItems().size());
        // Before any chart click the page shows the empty hint and hides the grid.
        assertTrue(v.isVisible("flexpanelapempty") && !v.isVisible(BILLS), "the hint to click the chart, no grid");

        // the user clicks the outlier date on the chart: its bills, with the server's tags in the combo
        v.customEvent(CHART, "refreshBillList", "{\"fdate\":\"2024-02-10\"}");
        // The payload is the JSON the chart sends on a click, and its fdate chooses whose bills
        // load.
        assertTrue(!v.isVisible("flexpanelapempty") && v.isVisible(BILLS));
        // Loading bills switches the list box to the bill view.
        assertEquals("billentry", ((Listbox) v.getControl(LISTBOX)).getActiveItem());
        assertEquals(2, v.getModel().getEntryRowCount(BILLS));
        // The tag combo's items come from the server, with promotion first.
        assertEquals("promotion", ((ComboEdit) v.getControl("tag")).getComboItems().get(0).getValue());

        // Row index 1 is the second bill. The edit saves at once, and the save is reported as a
        // message.
        v.setValueByUser("tag", "promotion", 1);
        assertEquals("success: 保存成功", last(v));

        // The marked-bills view lists only bills with a mark, here the one just tagged, entry
        // 90002.
        v.listboxClick(LISTBOX, "markentry");
        DynamicObjectCollection marked = v.getModel().getEntryEntity(BILLS);
        assertEquals(1, marked.size());
        assertEquals("90002", marked.get(0).getString("fentryid"));
        assertEquals("promotion", marked.get(0).getString("tag"));
        // Delete acts on the selected rows, so the view is empty afterwards.
        v.selectRows(BILLS, 0);
        v.click("baritemdelmark");
        assertEquals("success: 删除成功", last(v));
        assertEquals(0, v.getModel().getEntryRowCount(BILLS));
    }

    @Test
    void chartEventsMarkDatesThatTheMarkedDatesViewEditsAndDeletes() throws Exception {
        FormView v = open("cust-j5-date");
        // saveMark carries the date, tag and custom tag, and the chart's markList receives the
        // same three back.
        v.customEvent(CHART, "saveMark", "{\"fdate\":\"2024-02-09\",\"ftag\":\"bulk\",\"fcustomTag\":\"团购\"}");
        JSONObject chartMark = chartData(v).getJSONArray("markList").getJSONObject(0);
        assertEquals("2024-02-09 bulk 团购", chartMark.getString("fdate") + " " + chartMark.getString("ftag") + " " + chartMark.getString("fcustomTag"));

        // marked dates: the marked one and the outlier date, each editable
        v.listboxClick(LISTBOX, "markdate");
        assertEquals(2, v.getModel().getEntryRowCount("markdateentryentity"));
        assertEquals("0", v.getModel().getValue("markdate_isoutlier", 0));
        // Editing row 1's custom tag updates the chart's markList at once.
        v.setValueByUser("markdate_customtag", "春节", 1);
        assertTrue(chartData(v).getString("markList").contains("春节"));

        // deleteMark removes a mark from the chart. Selecting both rows and deleting them then
        // leaves markList empty.
        v.customEvent(CHART, "deleteMark", "{\"fdate\":\"2024-02-09\"}");
        v.selectRows("markdateentryentity", 0, 1);
        v.click("baritemdelmark");
        assertEquals("[]", chartData(v).getString("markList"));
        // showTip turns the chart's error description into an error message.
        v.customEvent(CHART, "showTip", "{\"errcode\":500,\"descriptionCn\":\"图表出错\"}");
        assertEquals("error: 图表出错", last(v));
    }

    @Test
    void billMarksKeepTheirBillDateAndAFailedLoadLeavesThePageUsable() throws Exception {
        FormView v = open("cust-j5-fail");
        // Delete with no selected rows only gives a tip.
        v.click("baritemdelmark");
        assertEquals("tip: 请选择要操作的数据", last(v));

        v.customEvent(CHART, "refreshBillList", "{\"fdate\":\"2024-02-10\"}");
        v.setValueByUser("tag", "error", 0);
        // another date clicked on the chart, then the marked bill edited in the marked-bills view
        v.customEvent(CHART, "refreshBillList", "{\"fdate\":\"2024-02-09\"}");
        // A bill tagged while one date was loaded and edited later from the marked-bills view,
        // after another date was clicked, keeps its own bill date on the server.
        v.listboxClick(LISTBOX, "markentry");
        v.setValueByUser("customtag", "重复录入", 0);
        assertEquals("2024-02-10", server.getState().getJSONArray("marks").getJSONObject(0).getString("fdate"));

        // Status 2 makes the marked-dates load fail, and the page must not stay in its loading
        // state.
        server.setSubscriptionStatus(tenantId, "1001", 2);
        v.listboxClick(LISTBOX, "markdate");
        assertFalse(v.isLoading());
        // Back at status 1, tag edits reach the server again.
        server.setSubscriptionStatus(tenantId, "1001", 1);
        v.listboxClick(LISTBOX, "markentry");
        v.setValueByUser("tag", "bulk", 0);
        assertEquals("bulk", server.getState().getJSONArray("marks").getJSONObject(0).getString("ftag"));
    }
}
