/*
 * Fills two chart controls from a JSON object that carries a title, an ftimeList of X labels and a
 * valueArray of series. refreshAnaYearTrend draws every series as a line. refreshAnaLastTrend
 * draws offsetPercent series as lines on a second, percent Y axis and all other series as bars,
 * then sizes both Y axes from the largest values it has seen. Both methods clear the control,
 * apply baseSettingChart, then add axes, series and legend entries, and call refresh last. Colours
 * come from fixed palettes picked by running indexes, and legend icons come from the two path
 * strings.
 */
package kd.ai.ids.plugin.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.ids.core.query.data.FilterItemQuery;
import kd.ai.ids.core.utils.CommonUtil;
import kd.ai.ids.core.utils.MathUtils;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.chart.Position;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.util.StringUtils;

public class ModelAnalysisChart {

    /**
     * Palette for series that carry an algorithmId, read through getAlColor; an index past its
     * three entries gives null.
     */
    private static final String[] AL_COLOR = new String[]{
            "#F273B5", "#6682F5", "#45DAD1"};

    /**
     * Palette for the plain line series in refreshAnaYearTrend, indexed by how many of those
     * series came before.
     */
    private static final String[] LINE_COLOR = new String[]{
            "#8F8F8F", "#C8A786", "#40A9FF"
    };

    /**
     * Palette for series without an algorithmId in refreshAnaLastTrend, indexed by barIndex.
     */
    private static final String[] BAR_COLOR = new String[]{
            "#40a9ff", "#45dad1", "#73d13d", "#9f69e2"
    };

    /**
     * Legend icon used for line series, passed as the icon value of a legend entry.
     */
    private static final String SVG_LINE =
            "path://M960 521.728c0 75.84-62.08 137.856-137.792 137.856L201.856 659.584C126.016 659.584 64 597.568 64 521.728L64 502.336c0-75.84 62.016-137.856 137.856-137.856l620.352 0C897.92 364.416 960 426.496 960 502.336L960 521.728z";
    /**
     * Legend icon used for bar series in refreshAnaLastTrend.
     */
    private static final String SVG_SQUARE =
            "path://M1024 127.937531v767.625183c0 70.665495-57.272035 127.937531-127.937531 127.93753h-767.625183c-70.665495 0-127.937531-57.272035-127.93753-127.93753v-767.625183c0-70.665495 57.272035-127.937531 127.93753-127.937531h767.625183c70.665495 0 127.937531 57.272035 127.937531 127.937531z";


    /**
     * 刷新预测趋势线折线图。
     *
     * @param dataJo 数据对象。
     * @param pointLineChart  图表控件
     */
    public void refreshAnaYearTrend(JSONObject dataJo, FilterItemQuery filterItemQuery, PointLineChart pointLineChart) {
        // Clears earlier content before the control is rebuilt, so repeated calls on the same
        // control start over.
        pointLineChart.clearData();
        pointLineChart.setName(new LocaleString(dataJo.getString("title")));

        baseSettingChart(pointLineChart);

        // emptyIfNull guards against a missing ftimeList before it becomes the X-axis categories.
        JSONArray ftimeJa = CommonUtil.emptyIfNull(dataJo.getJSONArray("ftimeList"));
        List<String> xData = ftimeJa.toJavaList(String.class);
        // The Y axis title is the name of the query's prevalue type DTO, so filterItemQuery and
        // that DTO must not be null here.
        setAxisYearTrend(pointLineChart,
                ResManager.loadKDString("日期", "ModelAnalysisFormPlugin_0", "ai-ids-plugin", new Object[0]),
                filterItemQuery.getPrevaluetypeDTO().getName(), xData);

        JSONArray valueArray = dataJo.getJSONArray("valueArray");
        // Legend entries are gathered in series order and applied once, after the loop.
        List<Map<String, Object>> legendData = new ArrayList<>(4);
        if (valueArray != null && !valueArray.isEmpty()) {
            // Separate counters keep the two palettes apart: the n-th algorithm series takes
            // AL_COLOR[n] and the n-th plain series takes LINE_COLOR[n], whatever their positions.
            // Example: entries plain, algorithm, plain get LINE_COLOR[0], AL_COLOR[0],
            // LINE_COLOR[1].
            int lineIndex = 0;
            int alIndex = 0;
            for (int j = 0; j < valueArray.size(); j++) {
                JSONObject valueJo = valueArray.getJSONObject(j);
                String algorithmId = valueJo.getString("algorithmId");
                JSONArray valueJa = CommonUtil.emptyIfNull(valueJo.getJSONArray("value"));
                List<Double> numbers = valueJa.toJavaList(Double.class);
                String name = valueJo.getString("label");

                Map<String, Object> map = new HashMap<>();
                map.put("name", name);
                // fastjson converts each value entry to Double, and the list is handed to the
                // series as a Number array.
                map.put("data", numbers.toArray(new Number[0]));

                // A non-empty algorithmId selects a dashed line with emptyCircle points. Its
                // legend entry gets no icon, so the chart's default symbol is used.
                if (StringUtils.isNotEmpty(algorithmId)) {
                    Map<String, Object> lineStyle = new HashMap<>();
                    lineStyle.put("type", "dashed");
                    map.put("lineStyle", lineStyle);
                    map.put("symbol", "emptyCircle");

                    map.put("lineColor", getAlColor(alIndex));

                    legendData.add(createLegend(name, null));
                    alIndex++;
                } else {
                    Map<String, Object> lineStyle = new HashMap<>();
                    lineStyle.put("type", "solid");
                    map.put("lineStyle", lineStyle);
                    map.put("symbol", "circle");

                    map.put("lineColor", getLineColor(lineIndex));
                    legendData.add(createLegend(name, SVG_LINE));
                    lineIndex++;
                }

                // The settings map is the only channel to setLineSeriesYearTrend; keys it reads
                // that this loop never sets, such as stack, arrive as null.
                setLineSeriesYearTrend(pointLineChart, map);
            }
        }

        // Legend data and refresh come after every axis and series, so refresh is the last step.
        setLegendData(pointLineChart, legendData);
        pointLineChart.refresh();
    }

    /**
     * Negative or out-of-range indexes return null instead of throwing, so a fourth plain line
     * gets a null colour.
     */
    private String getLineColor(int i) {
        return (i >= 0 && i < LINE_COLOR.length) ? LINE_COLOR[i] : null;
    }

    private String getBarColor(int i) {
        return (i >= 0 && i < BAR_COLOR.length) ? BAR_COLOR[i] : null;
    }

    private String getAlColor(int i) {
        return (i >= 0 && i < AL_COLOR.length) ? AL_COLOR[i] : null;
    }

    /**
     * The icon key is added only for a non-empty icon; a null icon leaves the chart's default
     * legend symbol.
     */
    private Map<String, Object> createLegend(String name, String icon) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        if (StringUtils.isNotEmpty(icon)) {
            map.put("icon", icon);
        }
        return map;
    }

    /**
     * 刷新预测趋势复合图。
     *
     * @param dataJo 数据对象。
     * @param barChart  图表控件
     */
    @SuppressWarnings("unchecked")
    public void refreshAnaLastTrend(JSONObject dataJo, FilterItemQuery filterItemQuery, final Chart barChart) {
        barChart.clearData();
        barChart.setName(new LocaleString(dataJo.getString("title")));

        baseSettingChart(barChart);

        JSONArray ftimeJa = CommonUtil.emptyIfNull(dataJo.getJSONArray("ftimeList"));
        List<String> xData = ftimeJa.toJavaList(String.class);

        // Running maxima for the bar values (left axis) and the offsetPercent values (right axis).
        // They start at 0, so empty or all-negative data leaves an axis top of 0.
        double yMax = 0;
        double y1Max = 0;
        String y1AxisName = ResManager.loadKDString("预测误差", "ModelAnalysisFormPlugin_1", "ai-ids-plugin", new Object[0]);
        JSONArray valueArray = dataJo.getJSONArray("valueArray");
        List<Map<String, Object>> legendData = new ArrayList<>(4);
        if (valueArray != null && !valueArray.isEmpty()) {
            int barIndex = 0;
            // Colours for algorithm series are keyed by algorithmId in order of first appearance,
            // so series that share an id share an AL_COLOR entry.
            List<String> algorithmIdList = new ArrayList<>();

            int size = valueArray.size();

            // Bar width is 80 divided by one more than the series count, using integer division,
            // formatted as a percent. Example: with 3 series, 80/4 gives "20%"; with 6 series,
            // 80/7 gives "11%". Line series count toward size too.
            String barWidth = String.format("%s%%", 80 / (size + 1));
            for (int j = 0; j < size; j++) {
                JSONObject valueJo = valueArray.getJSONObject(j);
                String type = valueJo.getString("type");
                String algorithmId = valueJo.getString("algorithmId");
                JSONArray valueJa = CommonUtil.emptyIfNull(valueJo.getJSONArray("value"));
                List<Double> numbers = valueJa.toJavaList(Double.class);
                String name = valueJo.getString("label");

                Map<String, Object> map = new HashMap<>();
                map.put("name", name);
                map.put("data", numbers.toArray(new Number[0]));

                // A null maximum from MathUtils is treated as 0.
                Double seriesMax = MathUtils.max(numbers);
                if (seriesMax == null) seriesMax = 0d;

                String color;
                if (StringUtils.isNotEmpty(algorithmId)) {
                    // indexOf gives -1 for an unseen id, which is then appended and takes the next
                    // slot. Example: ids A, B, A map to slots 0, 1, 0.
                    int i = algorithmIdList.indexOf(algorithmId);
                    if (i == -1) {
                        i = algorithmIdList.size();
                        algorithmIdList.add(algorithmId);
                    }

                    color = getAlColor(i);
                } else {
                    // barIndex counts every series without an algorithmId, including offsetPercent
                    // lines, so those series walk BAR_COLOR in valueArray order.
                    color = getBarColor(barIndex);
                    barIndex++;
                }

                // offsetPercent series become lines on yAxisIndex 1, the second Y axis created in
                // setAxisLastTrend; every other type becomes a bar on the first axis.
                if ("offsetPercent".equals(type)) {
                    y1Max = Math.max(y1Max, seriesMax);
                    map.put("yAxisIndex", 1);
                    Map<String, String> lineStyle = new HashMap<>();
                    lineStyle.put("type", "solid");
                    map.put("lineStyle", lineStyle);
                    map.put("lineColor", color);

                    setLineSeriesLastTrend(barChart, map);

                    legendData.add(createLegend(name, SVG_LINE));
                } else {
                    yMax = Math.max(yMax, seriesMax);
                    map.put("barWidth", barWidth);
                    map.put("color", color);

                    setBarSeriesLastTrend(barChart, map);

                    legendData.add(createLegend(name, SVG_SQUARE));
                }
            }
        }

        // The axes are built after the loop because their ranges depend on the yMax and y1Max
        // gathered above.
        setAxisLastTrend(barChart,
                ResManager.loadKDString("日期", "ModelAnalysisFormPlugin_0", "ai-ids-plugin", new Object[0]),
                filterItemQuery.getPrevaluetypeDTO().getName(), xData,
                yMax, y1Max, y1AxisName);

        setLegendData(barChart, legendData);
        // Of the two refresh methods, only the composite chart installs the custom tooltip.
        setToolTip(barChart);

        barChart.refresh();
    }

    /**
     * 基本参数设置。
     */
    public void baseSettingChart(Chart chart) {
        chart.setShowTooltip(true);
        chart.setShowTitle(true);
        chart.setShowLegend(true);
        chart.setMerge(false);
        chart.setLegendVertical(false);
        // Both refresh methods call this first, so the 70% legend width and 1% right margin apply
        // to both charts.
        chart.setLegendPropValue("width", "70%");
        chart.setMargin(Position.right, "1%");
    }

    /**
     * Wraps a non-empty style under the key normal. A null or empty style gives null, which is
     * then set as the series lineStyle.
     */
    private Map<String, Object> wrapLineStyle(Map<String, Object> lineStyle) {
        if (lineStyle != null && !lineStyle.isEmpty()) {
            Map<String, Object> map = new HashMap<>();
            map.put("normal", lineStyle);
            return map;
        }
        return null;
    }

    /**
     * setLineSeries设置折线的各参数。
     */
    public void setLineSeriesYearTrend(Chart chart, Map<String, Object> settings) {
        // data must be a Number array and lineStyle a Map, or these casts throw
        // ClassCastException.
        String name = (String) settings.get("name");
        Number[] number = (Number[]) settings.get("data");
        String stack = (String) settings.get("stack");
        String lineColor = (String) settings.get("lineColor");
        Map<String, Object> lineStyle = (Map<String, Object>) settings.get("lineStyle");
        LineSeries lineSeries = chart.createLineSeries(name);
        lineSeries.setPropValue("lineStyle", wrapLineStyle(lineStyle));
        lineSeries.setData(number);
        lineSeries.setName(name);
        lineSeries.setStack(stack);
        // The line and its points use the same colour.
        lineSeries.setLineColor(lineColor);
        lineSeries.setItemColor(lineColor);

        String symbol = (String) settings.get("symbol");
        // Without a symbol setting, the points default to emptyCircle.
        if (StringUtils.isEmpty(symbol)) symbol = "emptyCircle";
        lineSeries.setPropValue("symbol", symbol);
    }

    /**
     * setAxis 设置x，y轴参数
     */
    public void setAxisYearTrend(Chart chart, String xAxisName, String yAxisName, List<String> xData) {
        // One category X axis is fed by xData; the value Y axis gets no fixed minimum, maximum or
        // interval.
        Axis x = chart.createXAxis(xAxisName, AxisType.category);
        chart.createYAxis(yAxisName, AxisType.value);

        x.setPropValue("data", xData);
        // Hides the X tick marks, the axis-end symbols and the X split lines.
        Map<String, Object> axisTick = new HashMap<>();
        axisTick.put("show", false);
        x.setPropValue("axisTick", axisTick);

        Map<String, Object> axisLine = new HashMap<>();
        String[] symbolArr = new String[]{"none", "none"};
        axisLine.put("symbol", symbolArr);
        x.setPropValue("axisLine", axisLine);


        Map<String, Object> splitLine = new HashMap<>();
        splitLine.put("show", false);
        x.setPropValue("splitLine", splitLine);
    }

    public void setLineSeriesLastTrend(Chart chart, Map<String, Object> settings) {
        String name = (String) settings.get("name");
        Number[] number = (Number[]) settings.get("data");
        String stack = (String) settings.get("stack");
        String lineColor = (String) settings.get("lineColor");
        Map<String, Object> lineStyle = (Map<String, Object>) settings.get("lineStyle");
        // yAxisIndex must be present as an Integer. A missing key throws NullPointerException on
        // unboxing, and any other type throws ClassCastException.
        int axisIndex = (int) settings.get("yAxisIndex");
        LineSeries lineSeries = chart.createLineSeries(name);
        lineSeries.setPropValue("lineStyle", wrapLineStyle(lineStyle));
        lineSeries.setData(number);
        lineSeries.setName(name);
        lineSeries.setStack(stack);
        lineSeries.setLineColor(lineColor);
        lineSeries.setItemColor(lineColor);
        // No symbol key is read here; points are always filled circles.
        lineSeries.setPropValue("symbol", "circle");
        lineSeries.setPropValue("yAxisIndex", axisIndex);
    }

    /**
     * setBarSeries设置每个柱子的参数。
     */
    public void setBarSeriesLastTrend(Chart chart, Map<String, Object> settings) {
        String name = (String) settings.get("name");
        String barWidth = (String) settings.get("barWidth");
        Number[] number = (Number[]) settings.get("data");
        String stack = (String) settings.get("stack");
        String color = (String) settings.get("color");
        BarSeries barSeries = chart.createBarSeries(name);
        // barWidth is the percent string computed in refreshAnaLastTrend and shared by every bar
        // of one chart.
        barSeries.setBarWidth(barWidth);
        barSeries.setData(number);
        barSeries.setName(name);
        barSeries.setStack(stack);
        barSeries.setColor(color);

        // Value labels on the bars are turned off.
        Map<String, Object> labelStyle = new HashMap<>();
        labelStyle.put("show", false);
        barSeries.setPropValue("label", labelStyle);
    }

    /**
     * setAxis 设置x，y轴参数
     */
    public void setAxisLastTrend(Chart chart, String xAxisName, String yAxisName, List<String> xData, double yMax, double y1Max, String y1AxisName) {
        // Both value axes get AXIS_COUNT steps of whole-number size, so each top is the maximum
        // rounded up to a multiple of 5. Example: y1Max 23 gives a step of ceil(4.6)=5 and a top
        // of 25; yMax 0.4 gives a step of 1 and a top of 5.
        final int AXIS_COUNT = 5;
        Axis x = chart.createXAxis(xAxisName, AxisType.category);
        Axis y = chart.createYAxis(yAxisName, AxisType.value);

        // This axis is created after y, making it the second Y axis that offsetPercent lines
        // address. It starts at 0 and shows its labels with a percent sign.
        Axis y1 = chart.createYAxis(y1AxisName, AxisType.value);
        y1.setMin(0);
        Map<String, Object> axisLabel = new HashMap<>();
        axisLabel.put("formatter", "{value}%");
        y1.setPropValue("axisLabel", axisLabel);

        // When y1Max is 0, the step and the top are both 0.
        double perVal = y1Max / AXIS_COUNT;
        perVal = Math.ceil(perVal);
        y1Max = perVal * AXIS_COUNT;
        y1.setMax(y1Max);
        y1.setPropValue("interval", perVal);

        double yPerVal = yMax / AXIS_COUNT;
        yPerVal = Math.ceil(yPerVal);
        yMax = yPerVal * AXIS_COUNT;

        y.setMin(0);
        y.setMax(yMax);
        y.setPropValue("interval", yPerVal);

        x.setPropValue("data", xData);
        Map<String, Object> axisTick = new HashMap<>();
        axisTick.put("show", false);
        x.setPropValue("axisTick", axisTick);

        Map<String, Object> axisLine = new HashMap<>();
        String[] symbolArr = new String[]{"none", "none"};
        axisLine.put("symbol", symbolArr);
        x.setPropValue("axisLine", axisLine);

        Map<String, Object> splitLine = new HashMap<>();
        splitLine.put("show", false);
        x.setPropValue("splitLine", splitLine);
    }

    /**
     * 设置图例的位置和类型。
     */
    public void setLegendData(Chart chart, List<Map<String, Object>> data) {
        // Top-right alignment and an itemWidth of 20 are applied the same way for both charts.
        chart.setLegendPropValue("data", data);
        chart.setLegendPropValue("itemWidth", 20);
        chart.setLegendAlign(XAlign.right, YAlign.top);
    }

    /**
     * 自定义tooltip
     */
    @SuppressWarnings("unchecked")
    public void setToolTip(final Chart barChart) {
        // An axis trigger with a shadow pointer makes the formatter receive one item per series at
        // the hovered category, which is why it loops over param.
        Map<String, Object> axisPointType = new HashMap<>();
        axisPointType.put("type", "shadow");
        axisPointType.put("trigger", "axis");
        barChart.addTooltip("axisPointer", axisPointType);
        // Holds the property path tooltip then formatter, handed to addFuncPath once the formatter
        // string is set.
        final List<Object> toolTipFuncPath = new ArrayList<>();
        String formatter = "function(param){"
                + "var htmlStr='';"
                + "for(var i=0;i<param.length;i++){"
                + "var item=param[i]; "
                + "var seriesName=item.seriesName; "
                + "var val=item.value;"
                + "var color=item.color;"
                + "var valStr=String(val);"
                + "var tail='';"
                + "if(valStr.indexOf('.')>-1){"
                + "var temp=valStr.split('.');"
                + "tail=temp[1];"
                + "valStr=temp[0];"
                + "}"
                + "var l=valStr.length;"
                + "var size=Math.ceil(l / 3);"
                + "var mod= l % 3;"
                + "var arr=[];"
                + "var idx=0;"
                + "for(var j=0;j<size;j++){"
                + "if(j==0 && mod){arr.push(valStr.substring(idx,mod));idx+=mod;}"
                + "else{arr.push(valStr.substring(idx,idx+3));idx+=3;}}"
                + "if(arr.length > 0){"
                + "valStr=arr.join(',');"
                + "if(tail){"
                + "valStr+='.'+tail}}"
                + "if(item.componentSubType=='line' && val){val=val+'%'}"
                + "else if( val && valStr!=val){val=valStr}"
                + "else if(val==null || val==undefined){val='-'}"
                + "htmlStr+='<div><span style=\"width:8px;height:8px;display:inline-block;border-radius:50%;"
                + "background-color:'+color+';margin-right:4px;\"></span>'+seriesName+'：'+val+'</div>'"
                + "}"
                + "return '<div><div>'+param[0].name+'</div>'"
                + " +htmlStr+'</div>'}";
        barChart.addTooltip("formatter", formatter);
        toolTipFuncPath.add("tooltip");
        toolTipFuncPath.add("formatter");
        // Registers tooltip.formatter as a function path, so the formatter string is taken as
        // JavaScript code rather than plain text.
        barChart.addFuncPath(toolTipFuncPath);
    }
}
