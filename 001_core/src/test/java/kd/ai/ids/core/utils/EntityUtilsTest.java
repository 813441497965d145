/*
 * Parses a fixed catalog into EntityCatalog and checks which EntityTable rows the EntityUtils
 * catalog walk produces, and how entries inherit from the document head. The catalog holds one
 * cloud without children, an app whose own entity sits at level two, and two level-three nodes,
 * only one of which carries an entity.
 */
package kd.ai.ids.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.stream.Collectors;

import kd.ai.ids.core.entity.model.EntityCatalog;
import kd.ai.ids.core.entity.model.EntityTable;

import org.junit.jupiter.api.Test;

/**
 * 模型目录的遍历：实体只在第三层，分录继承单据头的实体信息
 */
class EntityUtilsTest {

    // 业务云 / 应用 / 实体节点；第二层节点的 entity 与无 entity 的节点都不产生表
    private static final String CATALOG = "{'id':'root','children':["
            + "{'id':'c0'},"
            + "{'id':'c1','text':'cloud','children':[{'id':'a1','text':'app','entity':{'id':'shallow','fields':[{'key':'x'}]},'children':["
            + "{'id':'n1','parentid':'a1','text':'销售订单','entity':{'id':'sm_salorder','key':'sm_salorder','name':'销售订单',"
            + "'tableName':'t_sm_salorder','uploadType':1,'incrementField':'modifytime','pkFieldName':'fid','pkFieldType':'bigint','isFormGroup':0,"
            + "'fields':[{'key':'billno','name':'单据编号','fieldName':'fbillno','fieldType':'STRING'}],'children':["
            + "{'id':'billentry','key':'billentry','tableName':'t_sm_salorderentry','uploadType':2,'incrementField':'other',"
            + "'pkFieldName':'fentryid','pkFieldType':'bigint','isFormGroup':0,'fields':[{'key':'qty','fieldName':'fqty','fieldType':'DECIMAL'}],"
            + "'children':[{'id':'subentry','key':'subentry','isFormGroup':0,'fields':[{'key':'lot','fieldName':'flot'}]}]},"
            + "{'id':'grp','key':'grp','isFormGroup':1,'fields':[],'children':[{'id':'grpchild','key':'grpchild','isFormGroup':1,'fields':[{'key':'f','fieldName':'ff'}]}]}"
            + "]}},"
            + "{'id':'n2','parentid':'a1','text':'客户'}]}]}]}";

    @Test
    void tablesComeFromThirdLevelEntitiesAndTheirEntries() {
        // fastjson accepts the single-quoted JSON text of CATALOG.
        List<EntityTable> tables = EntityUtils.getEntityTableList(JSON.parseObject(CATALOG, EntityCatalog.class));

        // 无字段的 grp 不上传，但其子实体仍被遍历
        assertEquals("[sm_salorder, billentry, subentry, grpchild]", keys(tables));
        EntityTable head = tables.get(0);
        // The head's parent entity id is an empty string, not null.
        assertEquals("", head.getParentEntityId());
        assertEquals("t_sm_salorder", head.getTableName());
        assertEquals("fid", head.getPkFiledName());
        // Field mapping: fieldName becomes the column name, key becomes the field name, and name
        // becomes the comment.
        assertEquals("fbillno", head.getFields().get(0).getTableFieldName());
        assertEquals("billno", head.getFields().get(0).getFieldName());
        assertEquals("单据编号", head.getFields().get(0).getComment());

        // 分录：实体 id、上传方式与增量字段取自单据头，主键与 key 取自自身；孙分录的父也是单据头
        EntityTable entry = tables.get(1);
        assertEquals("sm_salorder", entry.getEntityId());
        // The entry's own uploadType 2 and incrementField "other" give way to the head's 1 and
        // "modifytime".
        assertEquals(1, entry.getUploadType());
        assertEquals("modifytime", entry.getIncrementField());
        assertEquals("fentryid", entry.getPkFiledName());
        // Upper-case "QTY" still finds the field with key qty and returns its column fqty.
        assertEquals("fqty", EntityUtils.getFieldKeyByFieldName("QTY", entry));
        assertEquals("sm_salorder", entry.getParentEntityId());
        // The grandchild subentry takes both its entity id and its parent from the head, not from
        // billentry.
        assertEquals("sm_salorder", tables.get(2).getEntityId());
        assertEquals("sm_salorder", tables.get(2).getParentEntityId());

        // 表单分组的子实体保留自己的实体 id
        assertEquals("grpchild", tables.get(3).getEntityId());
        assertEquals("sm_salorder", tables.get(3).getParentEntityId());

        // Only the head entity is listed, none of its entries.
        assertEquals("[sm_salorder]", keys(EntityUtils.getHeadEntityTableList(JSON.parseObject(CATALOG, EntityCatalog.class))));
    }

    /**
     * Returns the keys in list order, formatted like "[a, b]", so they can be checked with one
     * string comparison.
     */
    private static String keys(List<EntityTable> tables) {
        return tables.stream().map(EntityTable::getKey).collect(Collectors.toList()).toString();
    }
}
