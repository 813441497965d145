/*
 * Groups label keys under one label type string. The key list is held by reference as passed in
 * and may be null.
 */
package kd.ai.ids.core.query.label;

import java.util.List;

/**
 * 某一标签类型下的标签 key
 */
public class TypeLabelKeys {
    private String labelType;
    private List<String> labelKeyList;

    public String getLabelType() {
        return labelType;
    }

    public void setLabelType(String labelType) {
        this.labelType = labelType;
    }

    public List<String> getLabelKeyList() {
        return labelKeyList;
    }

    public void setLabelKeyList(List<String> labelKeyList) {
        this.labelKeyList = labelKeyList;
    }
}
