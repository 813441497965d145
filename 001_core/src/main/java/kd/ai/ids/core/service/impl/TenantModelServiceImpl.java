/*
 * Reads a tenant's model info from the IDS server and pushes the tenant's entity model to it.
 * Syncing has two phases. First it posts a three-level catalog tree: a single host cloud, one app
 * per entity-code prefix and one leaf per entity id. Then it sends one struct post per entity id,
 * in list order, listing the fields read from the host metadata cache.
 */
package kd.ai.ids.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.ids.core.query.clientserver.EntityStructSyncQuery;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.response.server.TenantModelInfoDTO;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.ITenantModelService;
import kd.ai.ids.core.service.Services;
import kd.ai.ids.core.utils.EntityUtils;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 租户领域模型：查询同步信息；把实体目录和各实体结构（取自宿主元数据）同步到 IDS 服务端。
 */
public class TenantModelServiceImpl implements ITenantModelService {
    private static final Log log = LogFactory.getLog(TenantModelServiceImpl.class);

    /**
     * Null stands for both a failed call and a success reply with no data, so callers cannot tell
     * these apart from the result.
     */
    @Override
    public TenantModelInfoDTO getTenantModelInfo(Long orgId, String tenantId) {
        JSONObject paramsJo = new JSONObject();
        paramsJo.put("tenantId", tenantId);
        BaseResult baseResult = Services.get(IIdsServerService.class).getBaseResultByPost(orgId, "/ids/ids/tenant/model/info", paramsJo);
        if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS) && baseResult.getData() != null) {
            return baseResult.getDataAsJSONObject().toJavaObject(TenantModelInfoDTO.class);
        }
        return null;
    }

    /**
     * The error codes of both posts are only logged: a failed catalog post does not stop the
     * struct posts, and nothing reaches the caller.
     */
    @Override
    public void syncTenantModel(Long orgId, String description, String tenantId, List<String> entityIds, String productVersion) {
        IIdsServerService idsServer = Services.get(IIdsServerService.class);
        // 目录三层：业务云 -> 应用(实体编码前缀) -> 实体，与 EntityUtils.getEntityTableListFromCatalog 的遍历一致
        Map<String, JSONArray> appEntities = new LinkedHashMap<>();
        for (String entityId : entityIds) {
            // The app key is the text before the first underscore, so "sm_salorder" joins app
            // "sm", and an id without "_" becomes its own app. The LinkedHashMap keeps apps in
            // first-seen order.
            appEntities.computeIfAbsent(StringUtils.substringBefore(entityId, "_"), k -> new JSONArray()).add(node(entityId, entityId, null));
        }
        JSONArray apps = new JSONArray();
        appEntities.forEach((app, entities) -> apps.add(node(app, app, entities)));
        JSONArray clouds = new JSONArray();
        clouds.add(node("host", "host", apps));

        JSONObject catalogJo = new JSONObject();
        catalogJo.put("tenantId", tenantId);
        catalogJo.put("description", description);
        catalogJo.put("productVersion", productVersion);
        // The tree travels as a JSON string in the catalog field, and its root node carries the
        // tenant id as id and the description as text.
        catalogJo.put("catalog", node(tenantId, description, clouds).toJSONString());
        BaseResult catalogResult = idsServer.getBaseResultByPost(orgId, "/ids/ids/entity/catalog/sync", catalogJo);
        log.info("syncTenantModel catalog {} errcode:{}", tenantId, catalogResult.getErrcode());

        for (String entityId : entityIds) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
            JSONArray fields = new JSONArray();
            // Each field goes out as its key plus the type name that EntityUtils derives from the
            // property.
            for (Map.Entry<String, IDataEntityProperty> e : type.getFields().entrySet()) {
                JSONObject field = new JSONObject();
                field.put("key", e.getKey());
                field.put("fieldType", EntityUtils.getFieldTypeNameByDp(e.getValue()));
                fields.add(field);
            }
            JSONObject struct = new JSONObject();
            struct.put("id", entityId);
            struct.put("tableName", type.getAlias());
            struct.put("fields", fields);
            EntityStructSyncQuery query = new EntityStructSyncQuery();
            query.setTenantId(tenantId);
            query.setK3CloudVersion(productVersion);
            query.setEntityId(entityId);
            query.setStruct(struct.toJSONString());
            // The product version fills both the version and the model version of the query.
            query.setTenantModelVersion(productVersion);
            BaseResult structResult = idsServer.getBaseResultByPost(orgId, "/ids/ids/entity/struct/sync", (JSONObject) JSON.toJSON(query));
            log.info("syncTenantModel struct {} errcode:{}", entityId, structResult.getErrcode());
        }
    }

    /**
     * Leaves get a null children value, and fastjson leaves null values out of its text by
     * default, so leaf nodes serialize without a children key.
     */
    private static JSONObject node(String id, String text, JSONArray children) {
        JSONObject node = new JSONObject();
        node.put("id", id);
        node.put("text", text);
        node.put("children", children);
        return node;
    }
}
