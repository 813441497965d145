/*
 * Request bean for deleting one outlier mark. The mark is scoped by model type, forecast dimension
 * code, sub-service and user, and located by a single date and mark type. Unlike
 * DeleteBatchMarkQuery, it holds one date instead of entry and date lists, and it has no entry id.
 */
package kd.ai.ids.core.query.data;

/**
 * 删除异常标记请求
 */
public class DeleteMarkQuery {
    private String modeltypeId;
    /**
     * Date kept as text; no format is parsed or checked here.
     */
    private String fdate;
    /**
     * Plain string, not checked against MarkTypeEnum ids.
     */
    private String fmarkType;
    private String fpredimentypeCode;
    private String subServiceId;
    private String fuserid;
    private String fusername;

    public String getModeltypeId() {
        return modeltypeId;
    }

    public void setModeltypeId(String modeltypeId) {
        this.modeltypeId = modeltypeId;
    }

    public String getFdate() {
        return fdate;
    }

    public void setFdate(String fdate) {
        this.fdate = fdate;
    }

    public String getFmarkType() {
        return fmarkType;
    }

    public void setFmarkType(String fmarkType) {
        this.fmarkType = fmarkType;
    }

    public String getFpredimentypeCode() {
        return fpredimentypeCode;
    }

    public void setFpredimentypeCode(String fpredimentypeCode) {
        this.fpredimentypeCode = fpredimentypeCode;
    }

    public String getSubServiceId() {
        return subServiceId;
    }

    public void setSubServiceId(String subServiceId) {
        this.subServiceId = subServiceId;
    }

    public String getFuserid() {
        return fuserid;
    }

    public void setFuserid(String fuserid) {
        this.fuserid = fuserid;
    }

    public String getFusername() {
        return fusername;
    }

    public void setFusername(String fusername) {
        this.fusername = fusername;
    }
}
