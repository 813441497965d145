// Stand-in for the host platform's line series.
package kd.bos.form.chart;

public class LineSeries extends Series {
    public LineSeries(String name) {
        super(name);
    }

    public void setLineColor(String color) {
        props.put("lineColor", color);
    }

    public void setItemColor(String color) {
        props.put("itemColor", color);
    }
}
