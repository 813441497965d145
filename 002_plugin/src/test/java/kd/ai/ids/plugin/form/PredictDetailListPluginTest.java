/*
 * Opens the prediction detail list with a JSON filter query passed as the filterItemQuery
 * parameter. The test checks that the form does not open before the app's status is set to 1, and
 * that decimal columns from the server are marked as summed. It also checks that the range's
 * records are paged, that Reset drops the date range, and that a query without a filter list still
 * lists every org and material.
 */
package kd.ai.ids.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ai.ids.core.IdsTestSupport;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.list.BillList;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.mvc.form.FormView;

class PredictDetailListPluginTest {
    private static final String FORM = "ids_predict_detail_list";
    private static final String LIST = "billlistappredictdetail";
    /**
     * Filter query: model type, value type, a date range and filters where -1 selects every org
     * and every material.
     */
    private static final String QUERY = "{\"fmodeltypeid\":\"znsj001002\",\"prevaluetypeDTO\":{\"id\":\"fqty\",\"name\":\"数量\"},"
            + "\"startTime\":\"2024-01-01\",\"endTime\":\"2024-03-31\",\"filterItemValuesDTOList\":"
            + "[{\"labelId\":\"org\",\"values\":\"-1\"},{\"labelId\":\"material\",\"values\":\"-1\"}]}";

    /** Opened with a query for Jan–Mar: the server's columns, and that range's records page by page; Reset drops the range. */
    @Test
    void showsServerColumnsAndPagesTheRangesRecords() throws Exception {
        IdsServer server = IdsTestSupport.start("cust-j4-pd");
        String tenantId = IdsTestSupport.addTenant();
        // Before the status is set, show returns null instead of a view.
        assertNull(IdsTestSupport.show(FORM, "filterItemQuery", QUERY), "not online: does not open");

        server.setSubscriptionStatus(tenantId, "1001", 1);
        FormView d = IdsTestSupport.show(FORM, "filterItemQuery", QUERY);
        BillList list = d.getControl(LIST);
        List<String> columns = new ArrayList<>();
        for (IListColumn c : list.getColumns()) {
            // DecimalListColumn columns get a "(sum)" suffix, so the string shows which columns
            // total.
            columns.add(((ListColumn) c).getKey() + (c instanceof DecimalListColumn ? "(sum)" : ""));
        }
        assertEquals("[fseq, fpreperiod, orgname, materialname, actvalue(sum), prevalue(sum)]", columns.toString());
        // 11 records fall inside the query's range.
        assertEquals(11, list.getRealCount());
        assertEquals("2024-04-01 08:00:00", d.<Label>getControl("labellastupdatetime").getTips().get(0).getContent().toString());

        // With a page size of 5, the 11 records split into pages of 5, 5 and 1, and the first two
        // pages are checked.
        list.setPageSize(5);
        d.pagerClick(LIST, 1);
        assertEquals("[120, 80, 60, 45, 567]", values(list, "actvalue"));
        d.pagerClick(LIST, 2);
        assertEquals("[82, 63, 47, 125, 85]", values(list, "actvalue"));
        assertEquals("[2024-02-01, 2024-02-01, 2024-02-01, 2024-03-01, 2024-03-01]", values(list, "fpreperiod"));

        // Reset empties the start date, and without the range the count rises to 12.
        d.click("btnreset");
        assertNull(d.getModel().getValue("daterangeedittime_startdate"));
        assertEquals(12, list.getRealCount());

        // a passed-in query with no filter list: the range's records of every org and material
        FormView all = IdsTestSupport.show(FORM, "filterItemQuery", QUERY.substring(0, QUERY.indexOf(",\"filterItemValuesDTOList\"")) + "}");
        assertEquals(11, all.<BillList>getControl(LIST).getRealCount());
    }

    /**
     * One field of each row on the current page, as a list string.
     */
    private static String values(BillList list, String field) {
        List<Object> values = new ArrayList<>();
        for (DynamicObject row : list.getRows()) {
            values.add(row.get(field));
        }
        return values.toString();
    }
}
