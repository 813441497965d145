// Stand-in for the host platform's line series.
package kd.bos.form.chart;

public class LineSeries extends Series {
    public void setLineColor(String color) {
    }

    public void setItemColor(String color) {
    }
}
