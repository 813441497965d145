// Stand-in for the host platform's bar series.
package kd.bos.form.chart;

public class BarSeries extends Series {
    public void setBarWidth(String barWidth) {
    }

    public void setColor(String color) {
    }
}
