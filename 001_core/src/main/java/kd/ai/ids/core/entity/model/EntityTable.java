/*
 * Flat form of an entity for upload. Entity nests entries under children, but each EntityTable
 * stands alone and points to its header through parentEntityId, with TableField columns in place
 * of Field. It is a mutable bean with no logic; the primitives uploadType and isFormGroup read 0
 * when unset.
 */
package kd.ai.ids.core.entity.model;

import java.util.List;

/**
 * 待上传的实体表（单据头或分录）；parentEntityId 为空表示单据头
 */
public class EntityTable {
    private String entityId;
    /**
     * Refers to the header by entityId rather than by object, so a header and its entries can sit
     * side by side in one list and be matched by id.
     */
    private String parentEntityId;
    private String key;
    private String name;
    private String tableName;
    /**
     * Primitive int: passing Entity's nullable Integer uploadType straight to the setter throws on
     * unboxing when it is null, so a default must be chosen first.
     */
    private int uploadType;
    private String incrementField;
    /**
     * Named pkFiledName here and pkFieldName in Entity, so code that copies between the two
     * classes must pair these properties by hand.
     */
    private String pkFiledName;
    private String pkFieldType;
    private int isFormGroup;
    /**
     * Columns of this table only; null until set.
     */
    private List<TableField> fields;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getParentEntityId() {
        return parentEntityId;
    }

    public void setParentEntityId(String parentEntityId) {
        this.parentEntityId = parentEntityId;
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

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public String getIncrementField() {
        return incrementField;
    }

    public void setIncrementField(String incrementField) {
        this.incrementField = incrementField;
    }

    public String getPkFiledName() {
        return pkFiledName;
    }

    public void setPkFiledName(String pkFiledName) {
        this.pkFiledName = pkFiledName;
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

    public List<TableField> getFields() {
        return fields;
    }

    public void setFields(List<TableField> fields) {
        this.fields = fields;
    }
}
