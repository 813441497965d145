/*
 * Mutable bean for one field of a catalog entity: key, display name, column name and type, all
 * strings that start as null.
 */
package kd.ai.ids.core.entity.model;

/**
 * 模型实体字段：key 为逻辑名，fieldName 为表字段名
 */
public class Field {
    private String key;
    private String name;
    private String fieldName;
    /**
     * Type is free text; nothing here limits which values it may take.
     */
    private String fieldType;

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

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
