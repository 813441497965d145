/*
 * Mutable bean for one result export record: model type id, result type and the url of the
 * exported file, all strings that start as null.
 */
package kd.ai.ids.core.entity.model;

/**
 * 结果导出日志：url 指向结果文件（每行一个 JSON 对象）
 */
public class ResultExportLog {
    private String fmodeltypeid;
    private String resultType;
    /**
     * Only the location is kept; fetching and reading the file are left to callers.
     */
    private String url;

    public String getFmodeltypeid() {
        return fmodeltypeid;
    }

    public void setFmodeltypeid(String fmodeltypeid) {
        this.fmodeltypeid = fmodeltypeid;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
