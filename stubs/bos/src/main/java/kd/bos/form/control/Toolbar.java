// Stand-in for the host platform's toolbar: fires item clicks to its item-click listeners.
package kd.bos.form.control;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    public void addItemClickListener(ItemClickListener listener) {
        addListener(ItemClickListener.class, listener);
    }

    /** What the client sends when the user clicks a bar item. */
    public void itemClick() {
        ItemClickEvent e = new ItemClickEvent(this);
        for (ItemClickListener l : getListeners(ItemClickListener.class)) {
            l.itemClick(e);
        }
    }
}
