/*
 * Builds a private copy of the "ids_virtual_entity" metadata from EntityMetadataCache and makes
 * sure the copy has a varchar primary key "id" and text properties "name" and "number". Properties
 * are added only to the clone, not to the type read from the cache. If cloning fails, null is
 * returned.
 */
package kd.ai.ids.plugin.tool;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.VarcharProp;

/**
 * @Description: 虚拟实体工具类
 */
public class VirtualEntityTools {

    private VirtualEntityTools() {

    }

    public static String getEntityId() {
        return "ids_virtual_entity";
    }

    /**
     * 克隆虚拟实体类型
     */
    public static MainEntityType createEntityType() {
        // The type from the cache is cloned before any property is added, so the additions go only
        // to the copy.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(getEntityId());
        try {
            entityType = (MainEntityType) entityType.clone();
        } catch (Exception ignore) {
            return null;
        }

        // The field map is read once from the clone and is used to test which of the three
        // properties already exist.
        final Map<String, IDataEntityProperty> fields = entityType.getFields();

        String fieldName = "id";
        if (!fields.containsKey(fieldName)) {
            final VarcharProp idProp = new VarcharProp();
            idProp.setName(fieldName);                       //字段名
            idProp.setDefaultValue("");                      //默认值
            idProp.setPrimaryKey(true);                      //主键 (必设置，且必须有一个)
            entityType.addProperty(idProp);
        }

        // Only missing names are added, so an existing "name" or "number" keeps its own property
        // type.
        for (final String propName : new String[] {"name", "number"}) {
            if (!fields.containsKey(propName)) {
                final TextProp prop = new TextProp();
                prop.setName(propName);                       //字段名
                prop.setDefaultValue("");                     //默认值
                entityType.addProperty(prop);
            }
        }
        return entityType;
    }

}
