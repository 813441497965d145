/*
 * Mutable bean for one column of an upload table, as listed in EntityTable's fields. It holds a
 * name, type, comment and table column name, all null until set.
 */
package kd.ai.ids.core.entity.model;

/**
 * 上传表的字段：fieldName 为逻辑名，tableFieldName 为表字段名
 */
public class TableField {
    private String fieldName;
    private String fieldType;
    private String comment;
    /**
     * Stored apart from fieldName; the two are independent strings and may differ.
     */
    private String tableFieldName;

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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTableFieldName() {
        return tableFieldName;
    }

    public void setTableFieldName(String tableFieldName) {
        this.tableFieldName = tableFieldName;
    }
}
