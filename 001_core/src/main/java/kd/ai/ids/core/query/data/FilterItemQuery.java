/*
 * Collects all conditions of an analysis result query in one bean: scope, chosen value type,
 * per-label filter values, page, sort, raw JSON filters, time range, outlier flag and returned
 * columns. Nothing is validated or defaulted, and each property stays null until set.
 */
package kd.ai.ids.core.query.data;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

/**
 * 分析结果查询条件，其属性名即请求参数名
 */
public class FilterItemQuery {
    private String fmodeltypeid;
    private String subServiceId;
    private FilterItemDTO prevaluetypeDTO;
    private List<FilterItemValuesDTO> filterItemValuesDTOList;
    /**
     * Boxed Long, so an unset page number stays null rather than 0.
     */
    private Long current;
    /**
     * Sort expression kept as raw text and not parsed here.
     */
    private String orderByExpr;
    /**
     * Fastjson array kept as given; this class does not define the shape of its elements.
     */
    private JSONArray filters;
    /**
     * Start and end are separate strings, with no format check and no check that start comes
     * before end.
     */
    private String startTime;
    private String endTime;
    /**
     * String flag; IsOutlierEnum ids are "1" and "0", but any value is accepted here.
     */
    private String isOutlier;
    /**
     * List stored by reference, so later changes the caller makes to it show through.
     */
    private List<String> queryFieldList;

    public String getFmodeltypeid() {
        return fmodeltypeid;
    }

    public void setFmodeltypeid(String fmodeltypeid) {
        this.fmodeltypeid = fmodeltypeid;
    }

    public String getSubServiceId() {
        return subServiceId;
    }

    public void setSubServiceId(String subServiceId) {
        this.subServiceId = subServiceId;
    }

    public FilterItemDTO getPrevaluetypeDTO() {
        return prevaluetypeDTO;
    }

    public void setPrevaluetypeDTO(FilterItemDTO prevaluetypeDTO) {
        this.prevaluetypeDTO = prevaluetypeDTO;
    }

    public List<FilterItemValuesDTO> getFilterItemValuesDTOList() {
        return filterItemValuesDTOList;
    }

    public void setFilterItemValuesDTOList(List<FilterItemValuesDTO> filterItemValuesDTOList) {
        this.filterItemValuesDTOList = filterItemValuesDTOList;
    }

    public Long getCurrent() {
        return current;
    }

    public void setCurrent(Long current) {
        this.current = current;
    }

    public String getOrderByExpr() {
        return orderByExpr;
    }

    public void setOrderByExpr(String orderByExpr) {
        this.orderByExpr = orderByExpr;
    }

    public JSONArray getFilters() {
        return filters;
    }

    public void setFilters(JSONArray filters) {
        this.filters = filters;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getIsOutlier() {
        return isOutlier;
    }

    public void setIsOutlier(String isOutlier) {
        this.isOutlier = isOutlier;
    }

    public List<String> getQueryFieldList() {
        return queryFieldList;
    }

    public void setQueryFieldList(List<String> queryFieldList) {
        this.queryFieldList = queryFieldList;
    }
}
