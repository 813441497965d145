// Stand-in for the host platform's radio field metadata: one option of a radio group.
package kd.bos.metadata.entity.commonfield;

public class RadioField extends Field {
    public void setGroup(String group) {
        set("group", group);
    }

    public void setItems(String items) {
        set("items", items);
    }
}
