// Stand-in for the host platform's tab: keeps the active tab page.
package kd.bos.form.container;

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
}
