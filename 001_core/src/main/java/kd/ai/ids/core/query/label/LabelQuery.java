/*
 * Request bean for saving a label by key, name, enabled flag and label type, all held as strings.
 */
package kd.ai.ids.core.query.label;

/**
 * 保存标签请求
 */
public class LabelQuery {
    private String labelKey;
    private String labelName;
    /**
     * String flag; EnableEnum keys are "1" and "0", but any value is accepted here.
     */
    private String enable;
    /**
     * Free text; LabelTypeEnum's single key is source, but nothing here restricts the value.
     */
    private String labelType;

    public String getLabelKey() {
        return labelKey;
    }

    public void setLabelKey(String labelKey) {
        this.labelKey = labelKey;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getLabelType() {
        return labelType;
    }

    public void setLabelType(String labelType) {
        this.labelType = labelType;
    }
}
