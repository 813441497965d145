// Stand-in for the host platform's listbox item (id and text are display only).
package kd.bos.entity;

public class ListboxItem {
    public ListboxItem(String id, String text) {
    }
}
