/*
 * Describes one catalog entity: its table, primary key, upload settings and field list. Entry
 * entities are nested in children as the same type, so a header and its entries form a tree.
 * Nothing here validates or links the parts, and a child holds no reference back to its parent.
 */
package kd.ai.ids.core.entity.model;

import java.util.List;

/**
 * 模型目录中的实体，children 为其分录实体
 */
public class Entity {
    /**
     * id and entityId are separate properties, and nothing in this class ties one to the other.
     */
    private String id;
    private String entityId;
    private String key;
    private String name;
    private String tableName;
    /**
     * Boxed Integer, so an unset upload type stays null; EntityTable uses a primitive int for the
     * same setting.
     */
    private Integer uploadType;
    private String incrementField;
    private String pkFieldName;
    private String pkFieldType;
    /**
     * Primitive int, so it reads 0 when never set.
     */
    private int isFormGroup;
    /**
     * Columns of this entity's own table; null until set.
     */
    private List<Field> fields;
    /**
     * Nested entry entities, each a full Entity that can hold its own fields and children; the
     * list is null, not empty, when never set.
     */
    private List<Entity> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Integer getUploadType() {
        return uploadType;
    }

    public void setUploadType(Integer uploadType) {
        this.uploadType = uploadType;
    }

    public String getIncrementField() {
        return incrementField;
    }

    public void setIncrementField(String incrementField) {
        this.incrementField = incrementField;
    }

    public String getPkFieldName() {
        return pkFieldName;
    }

    public void setPkFieldName(String pkFieldName) {
        this.pkFieldName = pkFieldName;
    }

    public String getPkFieldType() {
        return pkFieldType;
    }

    public void setPkFieldType(String pkFieldType) {
        this.pkFieldType = pkFieldType;
    }

    public int getIsFormGroup() {
        return isFormGroup;
    }

    public void setIsFormGroup(int isFormGroup) {
        this.isFormGroup = isFormGroup;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public List<Entity> getChildren() {
        return children;
    }

    public void setChildren(List<Entity> children) {
        this.children = children;
    }
}
