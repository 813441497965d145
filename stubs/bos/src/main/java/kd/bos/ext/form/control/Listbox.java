// Stand-in for the host platform's listbox: keeps items and the active item, fires item clicks.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ListboxItem;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;

public class Listbox extends Control {
    private final List<ListboxItem> items = new ArrayList<>();
    private String activeItem;

    public void addListboxClickListener(ListboxClickListener listener) {
        addListener(ListboxClickListener.class, listener);
    }

    public void addItems(List<ListboxItem> newItems) {
        items.addAll(newItems);
    }

    public List<ListboxItem> getItems() {
        return items;
    }

    public String getActiveItem() {
        return activeItem;
    }

    public void activeItem(String itemId) {
        this.activeItem = itemId;
    }

    /** What the client sends when the user clicks an item. */
    public void listboxClick(String itemId) {
        activeItem = itemId;
        ListboxEvent e = new ListboxEvent(this, itemId);
        for (ListboxClickListener l : getListeners(ListboxClickListener.class)) {
            l.listboxClick(e);
        }
    }
}
