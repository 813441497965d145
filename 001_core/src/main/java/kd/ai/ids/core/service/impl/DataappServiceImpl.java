/*
 * Wraps the IDS server's data-app endpoints: which app ids a tenant may see, an app's entity
 * model, its sub-service record and config status, and a customer's sub-app list. Every remote
 * call goes through IIdsServerService.getBaseResultByPost, and its BaseResult errcode is checked
 * before the data is read. getSubService and getSubAppList keep successful replies as JSON text in
 * AppCache for 5. appIsOnline and getSubServiceId read through getSubService, so they share its
 * cache. getSubAppList first calls getVisibleAppIdList to build its appIds parameter. The
 * sales-forecast helpers pick or match ids from DataappSalesForecastEnum without calling the IDS
 * server.
 */
package kd.ai.ids.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.ai.ids.core.cache.AppCache;
import kd.ai.ids.core.entity.model.EntityCatalog;
import kd.ai.ids.core.enumtype.AppStatusEnum;
import kd.ai.ids.core.enumtype.DataappSalesForecastEnum;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.service.IDataappService;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.ILabelService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.core.utils.CommonUtil;
import kd.bos.ksql.util.StringUtil;
import kd.bos.license.api.ILicenseService;
import kd.bos.service.ServiceFactory;
import kd.bos.util.StringUtils;

public class DataappServiceImpl implements IDataappService {
    @Override
    public List<String> getVisibleAppIdList(Long orgId, String tenantId) {
        // Starts empty, so a failed call or a reply without data gives an empty list rather than
        // null.
        List<String> appIdList = new ArrayList<>();

        // 查询标签
        JSONArray labelTypeKeysArray = Services.get(ILabelService.class).getLabelTypeKeysJa(orgId, tenantId);

        JSONObject paramsJo = new JSONObject();
        // The server selects the apps from the label type keys fetched for this org and tenant.
        paramsJo.put("labelKeys", labelTypeKeysArray);

        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/dataapp/app/selector", paramsJo);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS) && baseResult.getData() != null) {
            JSONObject dataJObj = baseResult.getDataAsJSONObject();
            JSONArray appIdArray = CommonUtil.emptyIfNull(dataJObj.getJSONArray("apps"));
            appIdList = appIdArray.toJavaList(String.class);
        }

        return appIdList;
    }

    @Override
    public String getSalesForecastAppIdByPlatformCode() {
        String appId;
        ILicenseService licenseService = ServiceFactory.getService(ILicenseService.class);
        int modelType = licenseService.getModeType();
        // Model type 1 maps to the cosmic app and 2 to the k3cloudultimate app; any other value,
        // such as 0 or 3, falls through to the constellation app.
        if (modelType == 1) {
            appId = DataappSalesForecastEnum.IDS_APP_COSMIC.getId();
        } else if (modelType == 2) {
            appId = DataappSalesForecastEnum.IDS_APP_K3CLOUDULTIMATE.getId();
        } else {
            appId = DataappSalesForecastEnum.IDS_APP_CONSTELLATION.getId();
        }
        return appId;
    }

    @Override
    public boolean appIsSalesForecast(String appId) {
        DataappSalesForecastEnum dataappSalesForecastEnum = DataappSalesForecastEnum.getIdAppById(appId);
        // An id is a sales-forecast app only when getIdAppById finds a matching enum constant.
        return dataappSalesForecastEnum != null;
    }

    @Override
    public EntityCatalog getModelData(Long orgId, String tenantId, String appId) {

        JSONObject paramsJo = new JSONObject();
        paramsJo.put("tenantId", tenantId);
        paramsJo.put("appId", appId);

        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/ids/app/customer/model/cloud/get", paramsJo);
        // Stays null unless the server reports success.
        EntityCatalog entityCatalog = null;
        if (baseResult.getErrcode() == BaseResult.SUCCESS) {
            // The model arrives as JSON text under "model" and is parsed into an EntityCatalog.
            String modelData = baseResult.getDataAsJSONObject().getString("model");
            entityCatalog = JSON.parseObject(modelData,EntityCatalog.class);
        }
        return entityCatalog;
    }

    @Override
    public JSONObject getSubService(Long orgId, String tenantId, String appId) {
        // The key joins the request path with the arguments, e.g. orgId 100, tenant "t1", app "a1"
        // give "/ids/clientproxy/subservice/get/100/t1/a1".
        String cacheKey = "/ids/clientproxy/subservice/get" + "/" + orgId + "/" + tenantId + "/" + appId;
        String cacheData = AppCache.get().get(cacheKey);
        // A missing or empty cache entry falls through to the remote call.
        if (StringUtils.isNotEmpty(cacheData)) {
            // Each cache hit parses the stored text again, so each caller gets its own JSONObject.
            return JSON.parseObject(cacheData);
        }
        JSONObject rtn = null;
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("appId", appId);
        paramsJo.put("tenantId", tenantId);

        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/clientproxy/subservice/get", paramsJo);
        if (baseResult != null && baseResult.getErrcode() == BaseResult.SUCCESS && baseResult.getData() != null) {
            rtn = baseResult.getDataAsJSONObject();
            // Only successful replies with data are cached, as JSON text, for 5.
            AppCache.get().put(cacheKey, rtn.toJSONString(), 5);
        }
        return rtn;
    }

    @Override
    public BaseResult getConfigStatus(Long orgId, String subServiceId) {
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("subServiceId", subServiceId);
        // Not cached; the server's BaseResult is returned as is, and the caller checks its
        // errcode.
        return Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/clientproxy/subservice/config/status", paramsJo);
    }

    @Override
    public boolean appIsOnline(Long orgId, String tenantId, String appId) {
        boolean isOnline = false;
        JSONObject resultJo = getSubService(orgId, tenantId, appId);
        if (resultJo != null) {
            Integer status = resultJo.getInteger("status");
            // Online only when the sub-service exists and its status equals AppStatusEnum.ONLINE's
            // key; a null record or a missing status gives false.
            if (status != null && status.intValue() == AppStatusEnum.ONLINE.getKey()) {
                isOnline = true;
            }
        }
        return isOnline;
    }

    @Override
    public String getSubServiceId(Long orgId, String tenantId, String appId) {
        // Empty when there is no sub-service record; a record without a subServiceId field gives
        // null instead.
        String subServiceId = "";
        JSONObject resultJo = getSubService(orgId, tenantId, appId);
        if (resultJo != null) {
            subServiceId = resultJo.getString("subServiceId");
        }
        return subServiceId;
    }

    @Override
    public JSONObject getSubAppList(Long orgId, String customerId, String tenantId) {
        // The key holds org, customer and tenant but not the visible app ids, so a change in
        // visible apps shows only once the entry expires.
        String cacheKey = "/ids/ids/app/customer/sub/list" + "/" + orgId + "/" + customerId + "/" + tenantId;
        String cacheData = AppCache.get().get(cacheKey);
        if (StringUtils.isNotEmpty(cacheData)) {
            return JSON.parseObject(cacheData);
        }
        JSONObject dataJo = null;

        List<String> visibleAppIdList = getVisibleAppIdList(orgId, tenantId);
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("customerId", customerId);
        paramsJo.put("tenantId", tenantId);
        // The visible ids are sent as one comma-joined string, e.g. ["a1","a2"] becomes "a1,a2".
        paramsJo.put("appIds", StringUtil.arrayToString(visibleAppIdList.toArray(), ","));

        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/ids/app/customer/sub/list", paramsJo);
        // As in getSubService, failed or data-less replies are not cached and give null.
        if (baseResult != null && baseResult.getErrcode() == BaseResult.SUCCESS && baseResult.getData() != null) {
            dataJo = baseResult.getDataAsJSONObject();
            AppCache.get().put(cacheKey, dataJo.toJSONString(), 5);
        }
        return dataJo;
    }
}
