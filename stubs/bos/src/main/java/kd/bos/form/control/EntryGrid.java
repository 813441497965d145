// Stand-in for the host platform's entry grid: shows an entry of the model; keeps the selection, fires pager clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.PagerClickEvent;
import kd.bos.form.events.PagerClickListener;

public class EntryGrid extends Control {
    private final List<Control> controls = new ArrayList<>();
    private final EntryState entryState = new EntryState();
    private int[] selectRows = new int[0];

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
    public void pagerClick() {
        PagerClickEvent e = new PagerClickEvent(this);
        for (PagerClickListener l : getListeners(PagerClickListener.class)) {
            l.pagerClick(e);
        }
    }

    public void setSplitPage(boolean splitPage) {
    }

    public void setPageIndex(int pageIndex) {
    }

    public void setPageRow(int pageRow) {
    }

    public void setPageRows(int pageRows) {
    }

    public void setColumnProperty(String columnKey, String property, Object value) {
    }
}
