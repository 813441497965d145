// Stand-in for the host platform's designer metadata objects: each keeps what was set as named properties.
package kd.bos.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class Metadata {
    protected final Map<String, Object> props = new LinkedHashMap<>();

    public Metadata() {
        props.put("type", getClass().getSimpleName());
    }

    protected void set(String name, Object value) {
        props.put(name, value);
    }

    /** The properties as plain maps and lists (what the client receives). */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : props.entrySet()) {
            map.put(e.getKey(), plain(e.getValue()));
        }
        return map;
    }

    private static Object plain(Object v) {
        if (v instanceof Metadata) {
            return ((Metadata) v).toMap();
        }
        if (v instanceof LocaleString) {
            return v.toString();
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) v) {
                list.add(plain(o));
            }
            return list;
        }
        return v;
    }
}
