package kd.ai.ids.core.service;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ai.ids.core.entity.model.EntityCatalog;
import kd.ai.ids.core.response.BaseResult;

/**
 * 当前应用相关信息
 */
public interface IDataappService {

	/**
	 * 根据用户ID、租户ID返回当前客户可使用的应用编码 get_visible_app_list(userId, tenantId)
	 */
	List<String> getVisibleAppIdList(Long orgId, String tenantId);

	/**
	 * 根据当前云平台获取云销售预测应用编码
	 */
	String getSalesForecastAppIdByPlatformCode();

	/**
	 * 根据应用ID判断当前是否是销售预测应用
	 */
	boolean appIsSalesForecast(String appId);

	/**
	 * 获取可用应用,实体列表 get_model_data(userId, tenantId)
	 */
	EntityCatalog getModelData(Long orgId, String tenantId, String appId);

	/**
	 * 查询当前应用是否在当前实例下线上 ， true为线上 false 为线下
	 */
	boolean appIsOnline(Long orgId, String tenantId, String appId);

	/**
	 * 获取当前应用的子服务ID
	 */
	String getSubServiceId(Long orgId, String tenantId, String appId);

	/**
	 * 根据本地租户ID、当前应用code，获取客户可开通的子应用列表，包含子应用的激活状态 get_sub_app_list(userId, tenantId, appId)
	 */
	JSONObject getSubAppList(Long orgId, String customerId, String tenantId);

	/**
	 * 获取当前客户，当前应用下可开通的子应用(服务) get_sub_service(userId, tenantId, appId)
	 */
	JSONObject getSubService(Long orgId, String tenantId, String appId);

	/**
	 * 获取当前帐号，当前租户的核心参数的配置状态 get_config_status(userId, tenantId)
	 */
	BaseResult getConfigStatus(Long orgId, String subServiceId);
}
