// Stand-in for the host platform's flex panel metadata: a panel with child controls.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {
    private final List<ControlAp> items = new ArrayList<>();

    public FlexPanelAp() {
        set("items", items);
    }

    public List<ControlAp> getItems() {
        return items;
    }

    public void setLazyLoad(boolean lazyLoad) {
        set("lazyLoad", lazyLoad);
    }

    public void setAlignItems(String alignItems) {
        set("alignItems", alignItems);
    }

    public void setJustifyContent(String justifyContent) {
        set("justifyContent", justifyContent);
    }

    public void setGrow(int grow) {
        set("grow", grow);
    }

    public void setShrink(int shrink) {
        set("shrink", shrink);
    }
}
