/*
 * Bean pairing a label id with its chosen values, kept as one unsplit string; splitting is left to
 * readers.
 */
package kd.ai.ids.core.query.data;

/**
 * 筛选项取值：values 为逗号分隔的值，"-1" 表示全部
 */
public class FilterItemValuesDTO {
    private String labelId;
    private String values;

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }
}
