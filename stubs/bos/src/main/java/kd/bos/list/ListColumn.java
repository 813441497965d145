// Stand-in for the host platform's list column: its key and whether it is fixed (the other settings are display only).
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public class ListColumn implements IListColumn {
    private String key;
    private boolean fixed;

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * All setters below but setFixed keep nothing here, unlike the platform's column, which stores
     * each setting.
     */
    public void setListFieldKey(String listFieldKey) {
    }

    public void setFieldName(String fieldName) {
    }

    public void setCaption(LocaleString caption) {
    }

    public void setWidth(LocaleString width) {
    }

    public void setParentViewKey(String parentViewKey) {
    }

    public void setSeq(int seq) {
    }

    public void setVisible(int visible) {
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setColumnOrder(boolean columnOrder) {
    }

    public void setColumnFilter(boolean columnFilter) {
    }

    public void setBlankFieldCanOrderAndFilter(boolean value) {
    }
}
