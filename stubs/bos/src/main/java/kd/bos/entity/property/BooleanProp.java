// Stand-in for the host platform's boolean property (checkbox fields).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BooleanProp extends DynamicProperty {
    @Override
    public Object convert(Object v) {
        if (v == null || v instanceof Boolean) {
            return v == null ? Boolean.FALSE : v;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }
}
