// Stand-in for the host platform's database: rows of each entity kept in memory by id, copied in and out.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class MemoryStore {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();

    private MemoryStore() {
    }

    /**
     * Inserts the row, or updates the stored row with the same id (the values the row holds replace the stored
     * ones); a row or entry row without id gets ID.genLongId().
     */
    public static synchronized void save(DynamicObject obj) {
        Map<Object, DynamicObject> table = table(obj.getDynamicObjectType().getName());
        DynamicObject stored = table.get(key(obj));
        prepare(obj, new Date(), stored == null);
        DynamicObject copy = obj.copy();
        if (stored == null) {
            table.put(key(obj), copy);
        } else {
            for (String name : copy.getPropertyNames()) {
                stored.set(name, copy.get(name));
            }
        }
    }

    private static void prepare(DynamicObject obj, Date now, boolean insert) {
        Object pk = obj.getPkValue();
        if (pk == null || "".equals(pk) || Long.valueOf(0L).equals(pk)) {
            obj.set("id", ID.genLongId());
        }
        DynamicObjectType type = obj.getDynamicObjectType();
        for (IDataEntityProperty p : type == null ? Collections.<IDataEntityProperty>emptyList() : type.getProperties()) {
            if (p instanceof ModifyDateProp || p instanceof CreateDateProp && insert && obj.get(p.getName()) == null) {
                obj.set(p.getName(), now);
            }
        }
        for (String name : obj.getPropertyNames()) {
            if (obj.get(name) instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) obj.get(name)) {
                    prepare(row, now, insert);
                }
            }
        }
    }

    /** A copy of the stored row, or null. */
    public static synchronized DynamicObject get(String entity, Object pk) {
        DynamicObject row = table(entity).get(normalize(EntityMetadataCache.getDataEntityType(entity), pk));
        return row == null ? null : row.copy();
    }

    /** Copies of the rows that pass every filter, in insertion order (null filters: all rows). */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (matches(row, filters)) {
                rows.add(row.copy());
            }
        }
        return rows;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        int before = table(entity).size();
        table(entity).values().removeIf(row -> matches(row, filters));
        return before - table(entity).size();
    }

    /** Empties the store (tests). */
    public static synchronized void clear() {
        TABLES.clear();
    }

    public static boolean matches(DynamicObject row, QFilter[] filters) {
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (!f.match(row)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The values at a path: "name", "entry.field" (one per entry row), "basedata.field" (from the referenced row),
     * nested as deep as needed. A name the row holds as is (such as a query column "org.name") is taken whole.
     */
    public static List<Object> values(DynamicObject row, String path) {
        List<Object> out = new ArrayList<>();
        int dot = path.indexOf('.');
        if (row == null) {
            out.add(null);
        } else if (dot < 0 || row.containsProperty(path)) {
            out.add(row.get(path));
        } else {
            String head = path.substring(0, dot);
            String rest = path.substring(dot + 1);
            Object v = row.get(head);
            IDataEntityProperty p = row.getDynamicObjectType() == null ? null : row.getDynamicObjectType().getProperty(head);
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject item : (DynamicObjectCollection) v) {
                    out.addAll(values(item, rest));
                }
            } else if (v instanceof DynamicObject) {
                out.addAll(values((DynamicObject) v, rest));
            } else if (p instanceof BasedataProp) {
                out.addAll(values(get(((BasedataProp) p).getBaseEntityId(), v), rest));
            } else {
                out.add(null);
            }
        }
        return out;
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    private static Object key(DynamicObject obj) {
        return normalize(obj.getDynamicObjectType(), obj.getPkValue());
    }

    private static Object normalize(DynamicObjectType type, Object pk) {
        IDataEntityProperty p = type.getProperty("id");
        return p instanceof DynamicProperty ? ((DynamicProperty) p).convert(pk) : pk;
    }
}
