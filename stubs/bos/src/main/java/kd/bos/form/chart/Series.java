// Stand-in for the host platform's chart series: name, data and the properties the plug-in set.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public class Series {
    private String name;
    private Number[] data = new Number[0];
    protected final Map<String, Object> props = new LinkedHashMap<>();

    public Series(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Number[] getData() {
        return data;
    }

    public void setData(Number[] data) {
        this.data = data;
    }

    public Map<String, Object> getProps() {
        return props;
    }

    public void setPropValue(String key, Object value) {
        props.put(key, value);
    }

    public void setStack(String stack) {
        props.put("stack", stack);
    }
}
