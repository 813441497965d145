package kd.ai.ids.core.service;

import kd.ai.ids.core.entity.model.SchedulePlan;

/**
 * 调度计划
 */
public interface ITaskService {
    /**
     * 按编码查找计划，没有时为 null
     */
    SchedulePlan getPlanInfo(String number);
}
