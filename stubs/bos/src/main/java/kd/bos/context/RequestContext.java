// Stand-in for the host platform's request context: the current thread's user, org, tenant and account.
package kd.bos.context;

import kd.bos.tenant.TenantInfo;

public class RequestContext implements Cloneable {
    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<>();

    private String tenantId;
    private String accountId;
    private String globalSessionId;
    private long orgId;
    private long currUserId;
    private String userName;
    private String uid;
    private String clientFullContextPath;
    private TenantInfo tenantInfo;

    public static RequestContext get() {
        return CURRENT.get();
    }

    /** Makes rc the current thread's context (the start, tests and thread pools call this). */
    public static void set(RequestContext rc) {
        CURRENT.set(rc);
    }

    public RequestContext copy() {
        try {
            return (RequestContext) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }

    public void setClientFullContextPath(String clientFullContextPath) {
        this.clientFullContextPath = clientFullContextPath;
    }

    public TenantInfo getTenantInfo() {
        return tenantInfo;
    }

    public void setTenantInfo(TenantInfo tenantInfo) {
        this.tenantInfo = tenantInfo;
    }
}
