// Stand-in for the host platform's decimal property.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {
    @Override
    public Object convert(Object v) {
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? v : new BigDecimal(v.toString().trim());
    }
}
