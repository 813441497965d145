// Stand-in for the host platform's container: keeps the controls added at run time (metadata maps) and their controls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.FieldEdit;

public class Container extends Control {
    private final List<Map<String, Object>> items = new ArrayList<>();
    private final Map<String, Control> added = new LinkedHashMap<>();

    /** The maps of the controls added at run time (see kd.bos.metadata ControlAp.createControl), in order. */
    public List<Map<String, Object>> getItems() {
        return items;
    }

    public void addControls(List<Map<String, Object>> controls) {
        insertControls(items.size(), controls);
    }

    public void insertControls(int index, List<Map<String, Object>> controls) {
        items.addAll(Math.min(index, items.size()), controls);
        for (Map<String, Object> item : controls) {
            register(item);
        }
    }

    public void deleteControls(String... keys) {
        List<String> keyList = Arrays.asList(keys);
        remove(items, keyList);
        added.keySet().removeAll(keyList);
    }

    /** A control added at run time, found by key (also inside added panels). */
    public Control findControl(String key) {
        return added.get(key);
    }

    /**
     * Panels, labels and radio fields get their controls here; a base data field has none: the plug-in
     * supplies it in onGetControl, as the host asks plug-ins for controls it does not know.
     */
    @SuppressWarnings("unchecked")
    private void register(Map<String, Object> item) {
        String type = (String) item.get("type");
        Object field = item.get("field");
        Control c = null;
        if ("FlexPanelAp".equals(type)) {
            c = new Container();
        } else if ("LabelAp".equals(type)) {
            c = new Label();
        } else if (field instanceof Map && "RadioField".equals(((Map<String, Object>) field).get("type"))) {
            c = new FieldEdit();
        }
        if (c != null) {
            c.setKey((String) item.get("key"));
            c.setView(getView());
            added.put(c.getKey(), c);
        }
        Object children = item.get("items");
        if (children instanceof List) {
            for (Object child : (List<Object>) children) {
                register((Map<String, Object>) child);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void remove(List<Map<String, Object>> list, List<String> keys) {
        list.removeIf(item -> keys.contains(item.get("key")));
        for (Map<String, Object> item : list) {
            if (item.get("items") instanceof List) {
                remove((List<Map<String, Object>>) item.get("items"), keys);
            }
        }
    }
}
