// Stand-in for the host platform's query service: reads the in-memory store with filters, order-by and top.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return query(entity, selectFields, filters, orderBy, -1);
    }

    /**
     * Rows of the entity that pass the filters, sorted ("f1 desc, f2"), at most top (top <= 0: all).
     * selectFields is "*" (whole rows) or a comma list of names or paths ("org.number", "billentry.qty");
     * a path into an entry gives one row per entry row. "id" is always present.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        boolean all = "*".equals(selectFields.trim());
        List<String> fields = new ArrayList<>();
        String entryKey = null;
        for (String f : all ? new String[0] : selectFields.split(",")) {
            f = f.trim();
            fields.add(f);
            String head = f.contains(".") ? f.substring(0, f.indexOf('.')) : null;
            if (entryKey == null && type.getProperty(head) instanceof DynamicCollectionProperty) {
                entryKey = head;
            }
        }
        if (!all && !fields.contains("id")) {
            fields.add(0, "id");
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : MemoryStore.find(entity, null)) {
            List<DynamicObject> items = entryKey == null ? null : new ArrayList<>(row.getDynamicObjectCollection(entryKey));
            if (items != null && items.isEmpty()) {
                items.add(null);
            }
            for (DynamicObject item : items == null ? Arrays.asList((DynamicObject) null) : items) {
                DynamicObject ctx = items == null ? row : row.copy();
                if (items != null) {
                    ctx.getDynamicObjectCollection(entryKey).clear();
                    if (item != null) {
                        ctx.getDynamicObjectCollection(entryKey).add(item);
                    }
                }
                if (MemoryStore.matches(ctx, filters)) {
                    rows.add(ctx);
                }
            }
        }
        sort(rows, orderBy);
        if (top > 0 && rows.size() > top) {
            rows = rows.subList(0, top);
        }
        if (all) {
            DynamicObjectCollection result = new DynamicObjectCollection(type, null);
            result.addAll(rows);
            return result;
        }
        DynamicObjectType resultType = new DynamicObjectType(entity);
        for (String f : fields) {
            IDataEntityProperty p = property(type, f);
            resultType.addProperty(p instanceof DynamicProperty ? ((DynamicProperty) p).copy(f) : named(f));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(resultType, null);
        for (DynamicObject ctx : rows) {
            DynamicObject out = new DynamicObject(resultType);
            for (String f : fields) {
                out.set(f, first(ctx, f));
            }
            result.add(out);
        }
        return result;
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        String[] keys = orderBy.trim().split("\\s*,\\s*");
        rows.sort((a, b) -> {
            for (String key : keys) {
                String[] parts = key.trim().split("\\s+");
                int c = QFilter.compare(first(a, parts[0]), first(b, parts[0]));
                if (c != 0) {
                    return parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? -c : c;
                }
            }
            return 0;
        });
    }

    private static Object first(DynamicObject row, String path) {
        List<Object> values = MemoryStore.values(row, path);
        return values.isEmpty() ? null : values.get(0);
    }

    /** The property a path ends at, through entries and base data; null when unknown. */
    private static IDataEntityProperty property(DynamicObjectType type, String path) {
        int dot = path.indexOf('.');
        IDataEntityProperty p = type.getProperty(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0 || p == null) {
            return p;
        }
        if (p instanceof DynamicCollectionProperty) {
            return property(((DynamicCollectionProperty) p).getItemType(), path.substring(dot + 1));
        }
        return p instanceof BasedataProp
            ? property(EntityMetadataCache.getDataEntityType(((BasedataProp) p).getBaseEntityId()), path.substring(dot + 1)) : null;
    }

    private static DynamicProperty named(String name) {
        DynamicProperty p = new DynamicProperty();
        p.setName(name);
        return p;
    }
}
