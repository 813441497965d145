/*
 * Request bean for deleting many outlier marks at once. It repeats the scope of a single delete
 * (model type, dimension code, sub-service and user) and replaces the single date with two lists,
 * entry ids and dates. Nothing here decides which list applies, so either may be set, empty or
 * null.
 */
package kd.ai.ids.core.query.data;

import java.util.List;

/**
 * 批量删除异常标记请求
 */
public class DeleteBatchMarkQuery {
    private String modeltypeId;
    private String fpredimentypeCode;
    private String subServiceId;
    /**
     * User id and name are separate strings, and nothing here keeps them consistent.
     */
    private String fuserid;
    private String fusername;
    /**
     * Plain string; nothing here limits it to MarkTypeEnum ids.
     */
    private String fmarkType;
    /**
     * Both lists are stored by reference as passed in, so later changes the caller makes to them
     * show through here.
     */
    private List<String> fentryidList;
    private List<String> fdateList;

    public String getModeltypeId() {
        return modeltypeId;
    }

    public void setModeltypeId(String modeltypeId) {
        this.modeltypeId = modeltypeId;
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

    public String getFmarkType() {
        return fmarkType;
    }

    public void setFmarkType(String fmarkType) {
        this.fmarkType = fmarkType;
    }

    public List<String> getFentryidList() {
        return fentryidList;
    }

    public void setFentryidList(List<String> fentryidList) {
        this.fentryidList = fentryidList;
    }

    public List<String> getFdateList() {
        return fdateList;
    }

    public void setFdateList(List<String> fdateList) {
        this.fdateList = fdateList;
    }
}
