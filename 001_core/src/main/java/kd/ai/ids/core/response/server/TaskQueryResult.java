/*
 * Carries one task as the server describes it: owner identifiers, descriptive text, type and
 * status codes, and the timing fields a local schedule is built from. It is a plain bean with one
 * getter and one setter per field.
 */
package kd.ai.ids.core.response.server;

/**
 * 服务端任务；mod 为 true 表示需在本地重建调度
 */
public class TaskQueryResult {
    /**
     * Primitive boolean, so it reads false whenever the value is never set, and no local rebuild
     * is indicated.
     */
    private boolean mod;
    private String tenantId;
    private String appId;
    private String subServiceId;
    private String modelVersionId;
    private String name;
    private String description;
    /**
     * Boxed codes: taskType and status stay null when unset, so callers must check before
     * unboxing.
     */
    private Integer taskType;
    private Integer status;
    /**
     * Begin, execute and end times are kept as the server's strings; this class does no parsing or
     * format check.
     */
    private String beginTime;
    private String executeTime;
    private String endTime;
    /**
     * Primitive ints: an unset interval or unit reads as 0, not null, so 0 cannot be told apart
     * from absent.
     */
    private int executeInterval;
    private int executeIntervalUnit;
    /**
     * Cron expression kept verbatim beside the interval fields; this class does not decide which
     * of them applies.
     */
    private String cron;

    public boolean isMod() {
        return mod;
    }

    public void setMod(boolean mod) {
        this.mod = mod;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSubServiceId() {
        return subServiceId;
    }

    public void setSubServiceId(String subServiceId) {
        this.subServiceId = subServiceId;
    }

    public String getModelVersionId() {
        return modelVersionId;
    }

    public void setModelVersionId(String modelVersionId) {
        this.modelVersionId = modelVersionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getTaskType() {
        return taskType;
    }

    public void setTaskType(Integer taskType) {
        this.taskType = taskType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getExecuteInterval() {
        return executeInterval;
    }

    public void setExecuteInterval(int executeInterval) {
        this.executeInterval = executeInterval;
    }

    public int getExecuteIntervalUnit() {
        return executeIntervalUnit;
    }

    public void setExecuteIntervalUnit(int executeIntervalUnit) {
        this.executeIntervalUnit = executeIntervalUnit;
    }

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }
}
