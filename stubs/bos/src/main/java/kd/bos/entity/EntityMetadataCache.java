// Stand-in for the host platform's entity metadata: types built from classpath schemas entities/<name>.json.
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.KDException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber, EntityMetadataCache::load);
    }

    private static MainEntityType load(String name) {
        JSONObject schema;
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("entities/" + name + ".json")) {
            if (in == null) {
                throw new KDException("entity not found: " + name);
            }
            schema = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), Feature.OrderedField);
        } catch (IOException e) {
            throw new KDException("entity not readable: " + name, e);
        }
        MainEntityType type = new MainEntityType(name);
        type.setAlias(schema.getString("table"));
        fill(type, schema.getJSONObject("fields"));
        JSONObject entries = schema.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                EntityType entry = new EntityType(key);
                fill(entry, entries.getJSONObject(key));
                type.addProperty(new DynamicCollectionProperty(key, entry));
            }
        }
        return type;
    }

    private static void fill(EntityType type, JSONObject fields) {
        if (!fields.containsKey("id")) {
            type.addProperty(prop("id", "long"));
        }
        for (String name : fields.keySet()) {
            type.addProperty(prop(name, fields.getString(name)));
        }
    }

    private static DynamicProperty prop(String name, String fieldType) {
        DynamicProperty p;
        if (fieldType.startsWith("basedata:")) {
            p = new BasedataProp(fieldType.substring("basedata:".length()));
        } else {
            switch (fieldType) {
                case "checkbox": p = new BooleanProp(); break;
                case "integer": p = new IntegerProp(); break;
                case "long": p = new LongProp(); break;
                case "decimal": p = new DecimalProp(); break;
                case "date": p = new DateProp(); break;
                case "datetime": p = new DateTimeProp(); break;
                case "createdate": p = new CreateDateProp(); break;
                case "modifydate": p = new ModifyDateProp(); break;
                default: p = new VarcharProp();
            }
        }
        p.setName(name);
        return p;
    }
}
