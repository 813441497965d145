// Stand-in for the host platform's combo item (its caption is display only).
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private final String value;

    public ComboItem(LocaleString caption, String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
