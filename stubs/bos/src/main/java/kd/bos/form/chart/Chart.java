// Stand-in for the host platform's chart: keeps its series (axes and settings are display only); fires point clicks as ChartClickEvent.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickEvent;

public class Chart extends Control {
    private final List<Series> series = new ArrayList<>();

    public void setName(LocaleString name) {
    }

    public List<Series> getSeries() {
        return series;
    }

    /** Sends the chart to the client: nothing to do here. */
    public void refresh() {
    }

    public void clearData() {
        series.clear();
    }

    public Axis createXAxis(String axisName, AxisType type) {
        return new Axis();
    }

    public Axis createYAxis(String axisName, AxisType type) {
        return new Axis();
    }

    public BarSeries createBarSeries(String seriesName) {
        BarSeries s = new BarSeries();
        series.add(s);
        return s;
    }

    public LineSeries createLineSeries(String seriesName) {
        LineSeries s = new LineSeries();
        series.add(s);
        return s;
    }

    public void setShowTooltip(boolean show) {
    }

    public void setShowTitle(boolean show) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setMerge(boolean merge) {
    }

    public void setLegendVertical(boolean vertical) {
    }

    public void setLegendPropValue(String key, Object value) {
    }

    public void setLegendAlign(XAlign x, YAlign y) {
    }

    public void setMargin(Position position, String value) {
    }

    public void addTooltip(String key, Object value) {
    }

    public void addFuncPath(List<Object> path) {
    }

    /** What the client sends when the user clicks a point: the click listeners get a ChartClickEvent. */
    public void click(String seriesName, String pointName) {
        fireClick(new ChartClickEvent(this, seriesName, pointName));
    }
}
