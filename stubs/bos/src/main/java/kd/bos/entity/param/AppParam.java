// Stand-in for the host platform's app parameter key (app id and org id).
package kd.bos.entity.param;

public class AppParam {
    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The org id is dropped here; the platform's AppParam keeps it.
     */
    public void setOrgId(Long orgId) {
    }
}
