/*
 * Holds the tenant data exchanged with the IDS server, as opposed to the local tenant record. It
 * is a mutable bean of private fields with one getter and one setter each and no validation or
 * derived values. ITenantService.getTenantDTO returns it, and ITaskExecuteService.uploadData and
 * queryData take it as input.
 */
package kd.ai.ids.core.response.server;

/**
 * 租户信息, 此对象是与服务端交互时的租户信息，与本地的租户信息有所区别
 */
public class TenantDTO {

	/**
	 * 租户id
	 */
	private String tenantId;

	/**
	 * 客户id
	 */
	private String customerId;

	/**
	 * 密钥
	 */
	private String secret;

	/**
	 * 租户名称
	 */
	private String tenantName;

	/**
	 * 租户来源
	 */
	private String tenantSource;

	/**
	 * 租户描述
	 */
	private String tenantDesc;

	/**
	 * 租户区域
	 */
	private String tenantArea;

	/**
	 * 使用数据中心
	 */
	private String dataCenter;

	/**
	 * 数据中心tenantId
	 */
	private String dataCenterId;

	/**
	 * IDS使用权限
	 */
	private int idsPermission;

	/**
	 * 产品版本
	 */
	private String productVersion;

	/**
	 * 版本的更新时间
	 */
	private String productVersionUtime;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * Returns the stored secret as is; nothing in this class masks or encodes it.
	 */
	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public String getTenantSource() {
		return tenantSource;
	}

	public void setTenantSource(String tenantSource) {
		this.tenantSource = tenantSource;
	}

	public String getTenantDesc() {
		return tenantDesc;
	}

	public void setTenantDesc(String tenantDesc) {
		this.tenantDesc = tenantDesc;
	}

	public String getTenantArea() {
		return tenantArea;
	}

	public void setTenantArea(String tenantArea) {
		this.tenantArea = tenantArea;
	}

	public String getDataCenter() {
		return dataCenter;
	}

	public void setDataCenter(String dataCenter) {
		this.dataCenter = dataCenter;
	}

	public String getDataCenterId() {
		return dataCenterId;
	}

	public void setDataCenterId(String dataCenterId) {
		this.dataCenterId = dataCenterId;
	}

	/**
	 * Because this field is a primitive int, reading it before any set returns 0, and it cannot
	 * show "absent" the way the String fields do with null.
	 */
	public int getIdsPermission() {
		return idsPermission;
	}

	public void setIdsPermission(int idsPermission) {
		this.idsPermission = idsPermission;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	/**
	 * The update time is kept as a String, so any parsing or comparison is left to the caller.
	 */
	public String getProductVersionUtime() {
		return productVersionUtime;
	}

	public void setProductVersionUtime(String productVersionUtime) {
		this.productVersionUtime = productVersionUtime;
	}

}
