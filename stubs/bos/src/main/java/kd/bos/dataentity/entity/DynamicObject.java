// Stand-in for the host platform's data row: map-backed and lenient (names outside the type work too).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        if (type == null) {
            return;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            values.put(p.getName(), p instanceof DynamicCollectionProperty
                ? new DynamicObjectCollection(((DynamicCollectionProperty) p).getItemType(), this)
                : ((DynamicProperty) p).convert(((DynamicProperty) p).getDefaultValue()));
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    /** The names this row holds a value for, in order. */
    public Set<String> getPropertyNames() {
        return values.keySet();
    }

    public void set(String name, Object value) {
        IDataEntityProperty p = type == null ? null : type.getProperty(name);
        if (p instanceof DynamicProperty && !(p instanceof DynamicCollectionProperty)) {
            try {
                value = ((DynamicProperty) p).convert(value);
            } catch (RuntimeException e) {
                // lenient: a value the type cannot take is kept as given
            }
        }
        values.put(name, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object v = values.get(name);
        if (v == null) {
            return null;
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
    }

    public long getLong(String name) {
        Object v = values.get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (v == null) {
            IDataEntityProperty p = type == null ? null : type.getProperty(name);
            DynamicObjectType itemType = p instanceof DynamicCollectionProperty ? ((DynamicCollectionProperty) p).getItemType() : null;
            v = new DynamicObjectCollection(itemType, this);
            values.put(name, v);
        }
        return (DynamicObjectCollection) v;
    }

    /** A deep copy: entry rows are copied too. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                DynamicObjectCollection dst = new DynamicObjectCollection(src.getDynamicObjectType(), c);
                for (DynamicObject row : src) {
                    dst.add(row.copy());
                }
                v = dst;
            }
            c.values.put(e.getKey(), v);
        }
        return c;
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
