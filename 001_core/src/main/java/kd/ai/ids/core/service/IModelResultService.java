package kd.ai.ids.core.service;

/**
 * 模型结果
 */
public interface IModelResultService {
}
