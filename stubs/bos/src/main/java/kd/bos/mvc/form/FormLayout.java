// Stand-in for the host platform's form metadata: a layout read from the classpath resource forms/<formId>.json.
package kd.bos.mvc.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.KDException;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.IFormPlugin;

/**
 * {"plugins":[class names], "entity":"<listed entity>", "fields":{"key":"combo"}, "entries":{"entry":{"key":"text"}},
 * "controls":{"key":"Label"}, "forms":{"container":["formId"]}}; field types text, combo, checkbox, integer, decimal, date;
 * a control type is a simple class name of a stand-in control or a fully-qualified class name; "forms" are the forms
 * shown inside a container of this form (cards on a portal tab page), opened as its child pages once it is open.
 */
public class FormLayout {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.container.",
        "kd.bos.form.field.", "kd.bos.form.chart.", "kd.bos.form.cardentry.", "kd.bos.ext.form.control.", "kd.bos.list."};

    final List<String> plugins = new ArrayList<>();
    final String entity;
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, Map<String, String>> entries = new LinkedHashMap<>();
    final Map<String, String> controls = new LinkedHashMap<>();
    final Map<String, List<String>> forms = new LinkedHashMap<>();

    private FormLayout(JSONObject jo) {
        if (jo.getJSONArray("plugins") != null) {
            plugins.addAll(jo.getJSONArray("plugins").toJavaList(String.class));
        }
        entity = jo.getString("entity");
        putAll(fields, jo.getJSONObject("fields"));
        putAll(controls, jo.getJSONObject("controls"));
        JSONObject entryJo = jo.getJSONObject("entries");
        for (String entry : entryJo == null ? new ArrayList<String>() : entryJo.keySet()) {
            Map<String, String> entryFields = new LinkedHashMap<>();
            putAll(entryFields, entryJo.getJSONObject(entry));
            entries.put(entry, entryFields);
        }
        JSONObject formsJo = jo.getJSONObject("forms");
        for (String container : formsJo == null ? new ArrayList<String>() : formsJo.keySet()) {
            forms.put(container, formsJo.getJSONArray(container).toJavaList(String.class));
        }
    }

    public static FormLayout load(String formId) {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("forms/" + formId + ".json")) {
            if (in == null) {
                throw new KDException("form not found: " + formId);
            }
            return new FormLayout(JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), Feature.OrderedField));
        } catch (IOException e) {
            throw new KDException("form not readable: " + formId, e);
        }
    }

    /** The layout of a page that has no form of its own (the main page). */
    static FormLayout empty() {
        return new FormLayout(new JSONObject());
    }

    /** New plug-in instances (each request gets its own). */
    List<IFormPlugin> createPlugins() {
        List<IFormPlugin> list = new ArrayList<>();
        for (String className : plugins) {
            list.add((IFormPlugin) newInstance(className));
        }
        return list;
    }

    static Control newControl(String type) {
        if (type.contains(".")) {
            return (Control) newInstance(type);
        }
        for (String pkg : CONTROL_PACKAGES) {
            try {
                return (Control) Class.forName(pkg + type).newInstance();
            } catch (ClassNotFoundException e) {
                // next package
            } catch (ReflectiveOperationException e) {
                throw new KDException("control not created: " + type, e);
            }
        }
        throw new KDException("unknown control type: " + type);
    }

    /** The model's type: the header fields (with the date fields of the date range edits) and the entries. */
    EntityType createType(String formId) {
        EntityType type = new EntityType(formId);
        for (Map.Entry<String, String> f : fields.entrySet()) {
            type.addProperty(prop(f.getKey(), f.getValue()));
        }
        for (Map.Entry<String, String> c : controls.entrySet()) {
            if ("DateRangeEdit".equals(c.getValue())) {
                type.addProperty(prop(c.getKey() + "_startdate", "date"));
                type.addProperty(prop(c.getKey() + "_enddate", "date"));
            }
        }
        for (Map.Entry<String, Map<String, String>> e : entries.entrySet()) {
            EntityType entryType = new EntityType(e.getKey());
            for (Map.Entry<String, String> f : e.getValue().entrySet()) {
                entryType.addProperty(prop(f.getKey(), f.getValue()));
            }
            type.addProperty(new DynamicCollectionProperty(e.getKey(), entryType));
        }
        return type;
    }

    private static DynamicProperty prop(String name, String fieldType) {
        DynamicProperty p;
        switch (fieldType) {
            case "checkbox": p = new BooleanProp(); break;
            case "integer": p = new IntegerProp(); break;
            case "decimal": p = new DecimalProp(); break;
            case "date": p = new DateProp(); break;
            default: p = new VarcharProp();
        }
        p.setName(name);
        return p;
    }

    private static void putAll(Map<String, String> target, JSONObject jo) {
        for (String key : jo == null ? new ArrayList<String>() : jo.keySet()) {
            target.put(key, jo.getString(key));
        }
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className, true, Thread.currentThread().getContextClassLoader()).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("class not created: " + className, e);
        }
    }
}
