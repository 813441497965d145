/*
 * Request body carrying one model's structure for synchronisation to the IDS server, as plain
 * strings identifying tenant, platform version, model and tenant model version. It is a mutable
 * bean with no validation, so every field stays null until its setter is called.
 */
package kd.ai.ids.core.query.clientserver;

/**
 * IDS服务端开放接口的入参-1
 * */
public class EntityStructSyncQuery {
	
	/**
	 * 客户id
	 */
	private String tenantId;

	/**
	 * k3cloud版本
	 */
	private String k3CloudVersion;
	
	/**
	 * 模型id
	 */
	private String entityId;

	/**
	 * 模型的结构
	 */
	private String struct;
	
	/**
	 * Sent alongside the model structure; its format is not checked or parsed here.
	 */
	private String tenantModelVersion;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getK3CloudVersion() {
		return k3CloudVersion;
	}

	public void setK3CloudVersion(String k3CloudVersion) {
		this.k3CloudVersion = k3CloudVersion;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getStruct() {
		return struct;
	}

	public void setStruct(String struct) {
		this.struct = struct;
	}

	public String getTenantModelVersion() {
		return tenantModelVersion;
	}

	public void setTenantModelVersion(String tenantModelVersion) {
		this.tenantModelVersion = tenantModelVersion;
	}

}
