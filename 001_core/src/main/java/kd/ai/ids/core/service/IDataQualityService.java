package kd.ai.ids.core.service;

import kd.ai.ids.core.entity.model.DataScore;

/**
 * 业务数据质量评估
 */
public interface IDataQualityService {
    /**
     * 实体的数据行数
     */
    int count(String entityName);

    /**
     * 实体的数据质量评分
     */
    DataScore calcScore(String entityName);
}
