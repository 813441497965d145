/*
 * Label access: tenant label keys, platform source code, and saving labels.
 */
package kd.ai.ids.core.service;

import com.alibaba.fastjson.JSONArray;

import kd.ai.ids.core.query.label.LabelQuery;

/**
 * 标签
 */
public interface ILabelService {
    /**
     * 租户的各类型标签 key：[{labelType, labelKeyList}]
     */
    JSONArray getLabelTypeKeysJa(Long orgId, String tenantId);

    /**
     * 当前平台的来源编码，可为逗号分隔的多个
     */
    String getPlatformCode();

    /**
     * Sends one label to be stored for the organization.
     */
    void save(Long orgId, LabelQuery labelQuery);
}
