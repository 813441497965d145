// Stand-in for the host platform's tab: keeps the active tab page, fires tab selects.
package kd.bos.form.container;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    private String activeTab;

    public void addTabSelectListener(TabSelectListener listener) {
        addListener(TabSelectListener.class, listener);
    }

    public String getActiveTab() {
        return activeTab;
    }

    public void activeTab(String tabPageKey) {
        this.activeTab = tabPageKey;
    }

    /** What the client sends when the user selects a tab page. */
    public void tabSelect(String tabPageKey) {
        activeTab = tabPageKey;
        TabSelectEvent e = new TabSelectEvent(this);
        for (TabSelectListener l : getListeners(TabSelectListener.class)) {
            l.tabSelected(e);
        }
    }
}
