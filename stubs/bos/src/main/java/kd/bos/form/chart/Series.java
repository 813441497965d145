// Stand-in for the host platform's chart series: keeps its data (name and settings are display only).
package kd.bos.form.chart;

public class Series {
    private Number[] data = new Number[0];

    public void setName(String name) {
    }

    public Number[] getData() {
        return data;
    }

    public void setData(Number[] data) {
        this.data = data;
    }

    public void setPropValue(String key, Object value) {
    }

    public void setStack(String stack) {
    }
}
