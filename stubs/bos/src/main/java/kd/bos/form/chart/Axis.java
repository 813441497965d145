// Stand-in for the host platform's chart axis (display only).
package kd.bos.form.chart;

public class Axis {
    public void setPropValue(String key, Object value) {
    }

    public void setMin(Object min) {
    }

    public void setMax(Object max) {
    }
}
