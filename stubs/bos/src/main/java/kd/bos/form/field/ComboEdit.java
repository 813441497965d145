// Stand-in for the host platform's combo edit: keeps its items and the per-row enable settings.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> comboItems = new ArrayList<>();
    private final Map<String, Boolean> enables = new HashMap<>();

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public void setEnable(String property, boolean enable, int index) {
        enables.put(property + "#" + index, enable);
    }
}
