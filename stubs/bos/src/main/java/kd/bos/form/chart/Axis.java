// Stand-in for the host platform's chart axis: name, type and the properties the plug-in set.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public class Axis {
    private final String name;
    private final AxisType type;
    private final Map<String, Object> props = new LinkedHashMap<>();

    public Axis(String name, AxisType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public AxisType getType() {
        return type;
    }

    public Map<String, Object> getProps() {
        return props;
    }

    public void setPropValue(String key, Object value) {
        props.put(key, value);
    }

    public void setMin(Object min) {
        props.put("min", min);
    }

    public void setMax(Object max) {
        props.put("max", max);
    }
}
