// Stand-in for the host platform's list column: the settings the plug-in gave it.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public class ListColumn implements IListColumn {
    private String key;
    private String listFieldKey;
    private String fieldName;
    private LocaleString caption;
    private LocaleString width;
    private String parentViewKey;
    private int seq;
    private int visible = 1;
    private boolean fixed;
    private boolean columnOrder;
    private boolean columnFilter;
    private boolean blankFieldCanOrderAndFilter;

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setParentViewKey(String parentViewKey) {
        this.parentViewKey = parentViewKey;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setColumnOrder(boolean columnOrder) {
        this.columnOrder = columnOrder;
    }

    public void setColumnFilter(boolean columnFilter) {
        this.columnFilter = columnFilter;
    }

    public void setBlankFieldCanOrderAndFilter(boolean value) {
        this.blankFieldCanOrderAndFilter = value;
    }
}
