/*
 * Converts entity metadata into EntityTable descriptions and maps several kinds of type code onto
 * a shared set of type names. The catalog walkers descend exactly three levels of children and
 * take entries only from the third level. getEntityTableList then flattens each entity and its
 * nested children, depth first, into one list, with descendants pointing at their top-level
 * entity. getHeadEntityTableList relies on that to pick out top-level tables. The other helpers
 * resolve a localized name, a physical column name or an enum comment.
 */
package kd.ai.ids.core.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ai.ids.core.entity.model.Entity;
import kd.ai.ids.core.entity.model.EntityCatalog;
import kd.ai.ids.core.entity.model.EntityTable;
import kd.ai.ids.core.entity.model.Field;
import kd.ai.ids.core.entity.model.TableField;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class EntityUtils {
    private static final Log log = LogFactory.getLog(EntityUtils.class);

    private EntityUtils() {
    }

    /**
     * 获取中文名称
     */
    public static String getCnName(JSONArray nameArray) {
        String cnName = "";
        for (Object nameO : nameArray) {
            JSONObject nameJo = JsonUtils.parseObj(nameO);
            // Every element is checked and the last entry whose Key is 2052 wins; with no match
            // the result is "". nameArray must not be null, since iterating it would throw.
            if (nameJo.getIntValue("Key") == 2052) {
                cnName = nameJo.getString("Value");
            }
        }
        return cnName;
    }

    /**
     * 判断主键是否为整型
     */
    public static boolean pkIsNumber(String pkFieldType) {
        // A case-insensitive substring test: "BIGINT" and "Long" give true, "varchar" gives false.
        return StringUtils.containsIgnoreCase(pkFieldType, "int") || StringUtils.containsIgnoreCase(pkFieldType, "long");
    }

    /**
     * 取仓库表字段主键
     */
    public static String getFieldKeyByFieldName(String fieldName, EntityTable entityTable) {
        // Starts from the given name so the caller gets it back unchanged when the table has no
        // fields or none matches.
        String fieldKey = fieldName;
        List<TableField> tableFieldList = entityTable.getFields();
        if (tableFieldList != null && !tableFieldList.isEmpty()) {
            for (TableField tableField : tableFieldList) {
                // The match ignores case and the first matching field wins, so "FName" matches a
                // field named "fname" and yields its table field name.
                if (StringUtils.equalsIgnoreCase(tableField.getFieldName(), fieldName)) {
                    fieldKey = tableField.getTableFieldName();
                    break;
                }
            }
        }
        return fieldKey;
    }

    /**
     * Codes are grouped into INT, STRING, NUMBER, DATE, DATETIME and BOOLEAN. The explicit STRING
     * group gives the same result as the default, so any unlisted code also maps to STRING.
     */
    public static String getFieldTypeNameByXtype(int xtype) {
        String typeName = "";
        switch (xtype) {
            case 48:
            case 52:
            case 56:
            case 104:
            case 127: {
                typeName = "INT";
                break;
            }
            case 34:
            case 35:
            case 36:
            case 98:
            case 99:
            case 165:
            case 167:
            case 173:
            case 175:
            case 189:
            case 231:
            case 239:
            case 241: {
                typeName = "STRING";
                break;
            }
            case 59:
            case 60:
            case 62:
            case 106:
            case 108:
            case 122: {
                typeName = "NUMBER";
                break;
            }
            case -2: {
                typeName = "DATE";
                break;
            }
            case 58:
            case 61: {
                typeName = "DATETIME";
                break;
            }
            case -1: {
                typeName = "BOOLEAN";
                break;
            }
            default:
                typeName = "STRING";
        }
        return typeName;
    }

    /**
     * The instanceof checks run in order and the first match wins; anything unlisted, including
     * null, stays STRING. All four date property kinds map to DATE, so this mapper never yields
     * DATETIME, and decimals are named DECIMAL where getFieldTypeNameByXtype says NUMBER.
     */
    public static String getFieldTypeNameByDp(IDataEntityProperty dp) {
        String typeName = "STRING";
        if (dp instanceof DecimalProp) {
            typeName = "DECIMAL";
        } else if (dp instanceof BigIntProp || dp instanceof LongProp) {
            typeName = "LONG";
        } else if (dp instanceof IntegerProp) {
            typeName = "INT";
        } else if (dp instanceof CreateDateProp || dp instanceof ModifyDateProp || dp instanceof DateProp ||
            dp instanceof DateTimeProp) {
            typeName = "DATE";
        } else if (dp instanceof BooleanProp) {
            typeName = "BOOLEAN";
        }
        return typeName;
    }

    public static String getFieldTypeNameByDbType(Integer dbType) {
        // Checked before the switch because switching on a null Integer would throw on unboxing.
        if (dbType == null) {
            return "STRING";
        }
        String typeName = "";
        // Codes 0, -9 and 12 map to STRING explicitly and unlisted codes fall through to it. For
        // example, 93 gives DATETIME while 91 gives DATE.
        switch (dbType) {
            case 0:
            case -9:
            case 12: {
                typeName = "STRING";
                break;
            }
            case -5: {
                typeName = "LONG";
                break;
            }
            case 4: {
                typeName = "INT";
                break;
            }
            case 3: {
                typeName = "DECIMAL";
                break;
            }
            case 1: {
                typeName = "BOOLEAN";
                break;
            }
            case 91: {
                typeName = "DATE";
                break;
            }
            case 93: {
                typeName = "DATETIME";
                break;
            }
            default:
                typeName = "STRING";
        }
        return typeName;
    }

    /**
     * Keeps tables whose parent id is empty, which getEntityTableList sets to "" for entities
     * taken directly from the catalog. Their descendants carry the top entity's id as parent.
     */
    public static List<EntityTable> getHeadEntityTableList(EntityCatalog entityCatalog) {
        List<EntityTable> headEntityTableList = new ArrayList<>();
        List<EntityTable> entityTableList = getEntityTableList(entityCatalog);
        for (EntityTable entityTable : entityTableList) {
            if (StringUtils.isEmpty(entityTable.getParentEntityId())) {
                headEntityTableList.add(entityTable);
            }
        }
        return headEntityTableList;
    }

    /**
     * Entities on the first or second catalog level, and catalog levels below the third, are never
     * read. A null children list at any level is skipped rather than failing.
     */
    public static List<EntityTable> getEntityTableList(EntityCatalog entityCatalog) {

        List<EntityTable> entityTableList = new ArrayList<>();
        List<EntityCatalog> firstChildrenArray = entityCatalog.getChildren();
        if (firstChildrenArray != null) {
            for (EntityCatalog firstO : firstChildrenArray) {
                List<EntityCatalog> secondChildrenArray = firstO.getChildren();
                if (secondChildrenArray != null) {
                    for (EntityCatalog secondO : secondChildrenArray) {
                        List<EntityCatalog> thirdChildrenArray = secondO.getChildren();
                        if (thirdChildrenArray != null) {
                            for (EntityCatalog thirdO : thirdChildrenArray) {
                                log.info(JSONObject.toJSONString(thirdO));
                                if (thirdO != null) {
                                    if (thirdO.getEntity() != null) {
                                        Entity entity = thirdO.getEntity();
                                        String entityId = entity.getId();
                                        // Passed on into an int parameter, so a null upload type
                                        // throws on unboxing.
                                        Integer uploadType = entity.getUploadType();
                                        String incrementField = entity.getIncrementField();
                                        String pkFieldName = entity.getPkFieldName();
                                        String pkFieldType = entity.getPkFieldType();
                                        int isFormGroup = entity.getIsFormGroup();
                                        String key = entity.getKey();
                                        // 父实体ID为空表示顶级
                                        String parentEntityId = "";
                                        // The helper appends into entityTableList in place, each
                                        // parent table ahead of its children.
                                        getEntityTableListFromEntity(entityTableList, entity, entityId, uploadType, incrementField, pkFieldName, pkFieldType, isFormGroup, key, parentEntityId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        log.info("#####entryList : {}", JSONObject.toJSONString(entityTableList));

        return entityTableList;
    }

    /**
     * Builds one table for the entity, then recurses into its children. Each child passes on the
     * same top-level entityId, uploadType and incrementField, while the pk name, pk type,
     * form-group flag and key come from the child itself.
     */
    private static List<EntityTable> getEntityTableListFromEntity(List<EntityTable> entityTableList, Entity entity, String entityId, int uploadType, String incrementField, String pkFieldName, String pkFieldType, int isFormGroup, String key, String parentEntityId) {

        EntityTable entityTable = new EntityTable();
        // Both branches yield the same value here, because callers pass entity.getId() or the
        // top ancestor's id only at the top level.
        entityTable.setEntityId(isFormGroup == 0 ? entityId : entity.getId());
        entityTable.setUploadType(uploadType);
        entityTable.setIncrementField(incrementField);
        entityTable.setPkFiledName(pkFieldName);
        entityTable.setPkFieldType(pkFieldType);
        entityTable.setIsFormGroup(isFormGroup);
        entityTable.setKey(key);
        entityTable.setParentEntityId(parentEntityId);
        List<TableField> fieldList = new ArrayList<>();
        List<Field> fieldArray = entity.getFields();
        log.info("#####fieldsO:{}", fieldArray);
        if (fieldArray != null && !fieldArray.isEmpty()) {
            for (Field entityField : fieldArray) {
                // Null fields are skipped so one missing entry does not abort the table.
                if (entityField == null) {
                    continue;
                }
                TableField field = new TableField();
                field.setFieldName(entityField.getKey());
                field.setFieldType(entityField.getFieldType());
                field.setComment(entityField.getName());
                field.setTableFieldName(entityField.getFieldName());
                fieldList.add(field);
            }
        }
        entityTable.setFields(fieldList);
        entityTable.setName(entity.getName());
        entityTable.setTableName(entity.getTableName());
        // 如果子集没字段就不上传
        if (!CollectionUtils.isEmpty(fieldList)) {
            entityTableList.add(entityTable);
        }
        // Children are visited even when this table was left out for having no fields, so their
        // own tables can still be added.
        List<Entity> children = entity.getChildren();
        if (children != null && !children.isEmpty()) {
            for (Entity childEntity : children) {
                pkFieldName = childEntity.getPkFieldName();
                pkFieldType = childEntity.getPkFieldType();
                int childrenIsFormGroup = childEntity.getIsFormGroup();
                String childrenKey = childEntity.getKey();
                // entityId is still the top-level id, not this entity's own, so a grandchild's
                // parent id names the top table rather than its direct parent.
                parentEntityId = entityId;
                getEntityTableListFromEntity(entityTableList, childEntity, entityId, uploadType, incrementField, pkFieldName, pkFieldType, childrenIsFormGroup, childrenKey, parentEntityId);
            }
        }
        log.info("#####entityList : {}", entityTableList);
        return entityTableList;
    }

    /**
     * Walks a raw catalog JSON string through the same three levels, keeping only each third-level
     * node's "id" and "text" as entity id and name. No fields, keys or child entities are read,
     * and each node that parses to a non-null object is added.
     */
    public static List<EntityTable> getEntityTableListFromCatalog(String catalog) {
        List<EntityTable> entityTableList = new ArrayList<>();
        JSONObject entityCatalogJo = JsonUtils.parseObj(catalog);
        JSONArray firstChildrenArray = entityCatalogJo.getJSONArray("children");
        if (firstChildrenArray != null) {
            for (Object firstO : firstChildrenArray) {
                JSONObject firstJo = JsonUtils.parseObj(firstO);
                JSONArray secondChildrenArray = firstJo.getJSONArray("children");
                if (secondChildrenArray != null) {
                    for (Object secondO : secondChildrenArray) {
                        JSONObject secondJo = JsonUtils.parseObj(secondO);
                        JSONArray thirdChildrenArray = secondJo.getJSONArray("children");
                        if (thirdChildrenArray != null) {
                            for (Object thirdO : thirdChildrenArray) {
                                JSONObject thirdJo = JsonUtils.parseObj(thirdO);
                                log.info(JSONObject.toJSONString(thirdJo));
                                if (thirdJo != null) {
                                    String entityId = thirdJo.getString("id");
                                    String name = thirdJo.getString("text");
                                    EntityTable entityTable = new EntityTable();
                                    entityTable.setEntityId(entityId);
                                    entityTable.setName(name);
                                    entityTableList.add(entityTable);
                                }
                            }
                        }
                    }
                }
            }
        }

        log.info("#####entryList : {}", JSONObject.toJSONString(entityTableList));

        return entityTableList;
    }

    /**
     * Renders each entry as key-value and joins them with single spaces in the map's iteration
     * order. An insertion-ordered {"1":"Yes","2":"No"} gives "1-Yes 2-No"; a null or empty map
     * gives "".
     */
    public static String getCommentFromEnumKv(Map<String, Object> enumKvJo) {
        StringBuilder comment = new StringBuilder();
        if (enumKvJo != null) {
            for (Map.Entry<String, Object> entry : enumKvJo.entrySet()) {
                String item = entry.getKey() + "-" + entry.getValue();
                // The space goes before every item except the first, so there is no leading or
                // trailing space.
                if (comment.length() > 0) {
                    comment.append(' ');
                }
                comment.append(item);
            }
        }
        return comment.toString();
    }
}
