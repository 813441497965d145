package kd.ai.ids.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import kd.ai.ids.core.IdsTestSupport;
import kd.ai.ids.core.enumtype.AppStatusEnum;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.Test;

class BizAssociateSchemeListPluginTest {

    private static DynamicObject row(String entity, String... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        // kv alternates field name and value. An odd length throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            o.set(kv[i], kv[i + 1]);
        }
        return o;
    }

    /** 方案：把销量预测结果的 quotefield 按物料编码写入物料的 bizobjfield */
    private static DynamicObject scheme(String number, String quoteField, String bizObjField) {
        DynamicObject s = row("ids_biz_associate_scheme", "number", number, "name", number, "appid", "1001",
                "modeltypeid", "znsj001002", "resulttype", "predict", "bizobj", "bd_material",
                "bizobjfield", bizObjField, "quotefield", quoteField, "status", "1");
        // Result rows are matched to materials by materialnumber against number. A scheme without
        // this mapping is skipped.
        DynamicObject mapping = s.getDynamicObjectCollection("field_mapping_entry").addNew();
        mapping.set("resultfield", "materialnumber");
        mapping.set("bizfield", "number");
        return s;
    }

    @Test
    void disabledOrUnmappedSchemeIsSkippedAndExecutedOneWritesTheExportedResults() throws Exception {
        IdsServer server = IdsTestSupport.start("cust-j6-scheme");
        server.setSubscriptionStatus(IdsTestSupport.addTenant(), "1001", AppStatusEnum.ONLINE.getKey());
        SaveServiceHelper.save(new DynamicObject[]{row("bd_material", "number", "M001", "name", "螺丝钉"),
            row("bd_material", "number", "M002", "name", "螺母"), row("bd_material", "number", "M003", "name", "垫片")});
        // S01 writes predictqty and S02 writes period into predictperiod. S03 below has no
        // mapping.
        SaveServiceHelper.save(new DynamicObject[]{scheme("S01", "predictqty", "predictqty")});
        SaveServiceHelper.save(new DynamicObject[]{scheme("S02", "period", "predictperiod")});
        DynamicObject noMapping = scheme("S03", "predictqty", "planqty");
        noMapping.getDynamicObjectCollection("field_mapping_entry").clear();
        SaveServiceHelper.save(new DynamicObject[]{noMapping});

        FormView v = IdsTestSupport.show("ids_biz_associate_scheme_list");
        BillList list = v.getControl("billlistap");
        // All three schemes are listed, including the one without a mapping.
        assertEquals(3, list.getRealCount());

        v.itemClick("toolbarap", "execute");
        // Executing with nothing selected gives only a tip.
        assertEquals("tip", v.getMessages().get(0).type);

        v.selectRows("billlistap", 1);
        // Row 1 is disabled before executing all three rows.
        v.itemClick("toolbarap", "disable");
        v.selectRows("billlistap", 0, 1, 2);
        v.itemClick("toolbarap", "execute");
        // Executing does not change the stored status of the schemes.
        assertEquals("1", list.getRows().get(0).getString("status"));
        assertEquals("0", list.getRows().get(1).getString("status"));

        Map<String, DynamicObject> materials = new HashMap<>();
        for (DynamicObject m : QueryServiceHelper.query("bd_material", "number,predictqty,predictperiod,planqty", null)) {
            materials.put(m.getString("number"), m);
        }
        // The values come from the server's exported results. M003 has none, so its field stays
        // null.
        assertEquals("195", materials.get("M001").getString("predictqty"));
        assertEquals("134", materials.get("M002").getString("predictqty"));
        assertNull(materials.get("M003").get("predictqty"));
        // S02 was disabled and S03 has no mapping, so neither of their target fields is written.
        assertNull(materials.get("M001").get("predictperiod"));
        assertNull(materials.get("M001").get("planqty"));
    }
}
