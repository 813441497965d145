// Stand-in for the host platform's integer property.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class IntegerProp extends DynamicProperty {
    @Override
    public Object convert(Object v) {
        if (v == null || "".equals(v)) {
            return 0;
        }
        return v instanceof Number ? ((Number) v).intValue() : new BigDecimal(v.toString().trim()).intValue();
    }
}
