// Stand-in for the host platform's entry grid: shows an entry of the model; keeps selection, paging and column settings.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.events.PagerClickEvent;
import kd.bos.form.events.PagerClickListener;

public class EntryGrid extends Control {
    private final List<Control> controls = new ArrayList<>();
    private final EntryState entryState = new EntryState();
    private final Map<String, Object> columnProperties = new HashMap<>();
    private int[] selectRows = new int[0];
    private boolean splitPage;
    private int pageIndex = 1;
    private int pageRow;
    private int pageRows;

    public void addPagerClickListener(PagerClickListener listener) {
        addListener(PagerClickListener.class, listener);
    }

    /** The edit controls of the entry's fields. */
    public List<Control> getControls() {
        return controls;
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** What the client sends when the user selects rows; the last one gets the focus. */
    public void selectRows(int... rows) {
        selectRows = rows;
        if (rows.length > 0) {
            entryState.setFocusRow(rows[rows.length - 1]);
        }
    }

    /** What the client sends when the user goes to another page. */
    public void pagerClick(int pageIndex) {
        this.pageIndex = pageIndex;
        PagerClickEvent e = new PagerClickEvent(this, pageIndex);
        for (PagerClickListener l : getListeners(PagerClickListener.class)) {
            l.pagerClick(e);
        }
    }

    public void setSplitPage(boolean splitPage) {
        this.splitPage = splitPage;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    public void setPageRows(int pageRows) {
        this.pageRows = pageRows;
    }

    public void setColumnProperty(String columnKey, String property, Object value) {
        columnProperties.put(columnKey + "." + property, value);
    }
}
