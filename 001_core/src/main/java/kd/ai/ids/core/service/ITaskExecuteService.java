/*
 * Declares the task steps run against the IDS server: uploading a model version's data, then
 * polling for results with retries. It also runs the associated scheme tasks on records already
 * loaded. Services registers TaskExecuteServiceImpl for it.
 */
package kd.ai.ids.core.service;

import kd.ai.ids.core.response.server.TenantDTO;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 任务执行类
 */
public interface ITaskExecuteService {
    /***
     * 发送请求，上传数据子任务。 通过数据拉取的形式，将数据上传至IDS服务器。
     */
    void uploadData(Long orgId, String modelVersionId, TenantDTO tenant, String appId, String taskName, int executeType);
    

    

    /**
     * 发送请求，查询数据子任务； 等待工作流执行，等待的过程中，定期查询。如果成功，更新任务记录表；失败的话根据失败原因来判断下一步操作。
     */
    void queryData(Long orgId, String subServiceId, String appId, TenantDTO tenant, String taskName, int executeType, int retryType, long executeUserId);

    
    /**
     * Takes task rows already loaded as platform DynamicObjects, so the caller does the database
     * lookup first.
     */
    void executeBizAssociateSchemeTask(DynamicObject[] dbTasks);
}
