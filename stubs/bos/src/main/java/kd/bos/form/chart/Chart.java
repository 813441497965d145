// Stand-in for the host platform's chart: keeps axes, series and settings; fires point clicks as ChartClickEvent.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickEvent;

public class Chart extends Control {
    private LocaleString name;
    private final List<Axis> xAxes = new ArrayList<>();
    private final List<Axis> yAxes = new ArrayList<>();
    private final List<Series> series = new ArrayList<>();
    private final Map<String, Object> props = new LinkedHashMap<>();
    private int refreshCount;

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public List<Series> getSeries() {
        return series;
    }

    /** Settings, legend, margins, tooltips and function paths, as the plug-in set them. */
    public Map<String, Object> getProps() {
        return props;
    }

    public void refresh() {
        refreshCount++;
    }

    public void clearData() {
        xAxes.clear();
        yAxes.clear();
        series.clear();
    }

    public Axis createXAxis(String axisName, AxisType type) {
        Axis axis = new Axis(axisName, type);
        xAxes.add(axis);
        return axis;
    }

    public Axis createYAxis(String axisName, AxisType type) {
        Axis axis = new Axis(axisName, type);
        yAxes.add(axis);
        return axis;
    }

    public BarSeries createBarSeries(String seriesName) {
        BarSeries s = new BarSeries(seriesName);
        series.add(s);
        return s;
    }

    public LineSeries createLineSeries(String seriesName) {
        LineSeries s = new LineSeries(seriesName);
        series.add(s);
        return s;
    }

    public void setShowTooltip(boolean show) {
        props.put("showTooltip", show);
    }

    public void setShowTitle(boolean show) {
        props.put("showTitle", show);
    }

    public void setShowLegend(boolean show) {
        props.put("showLegend", show);
    }

    public void setMerge(boolean merge) {
        props.put("merge", merge);
    }

    public void setLegendVertical(boolean vertical) {
        props.put("legendVertical", vertical);
    }

    public void setLegendPropValue(String key, Object value) {
        props.put("legend." + key, value);
    }

    public void setLegendAlign(XAlign x, YAlign y) {
        props.put("legendAlign", x + "," + y);
    }

    public void setMargin(Position position, String value) {
        props.put("margin." + position, value);
    }

    public void addTooltip(String key, Object value) {
        props.put("tooltip." + key, value);
    }

    @SuppressWarnings("unchecked")
    public void addFuncPath(List<Object> path) {
        ((List<Object>) props.computeIfAbsent("funcPaths", k -> new ArrayList<>())).add(path);
    }

    /** What the client sends when the user clicks a point: the click listeners get a ChartClickEvent. */
    public void click(String seriesName, String pointName) {
        fireClick(new ChartClickEvent(this, seriesName, pointName));
    }
}
