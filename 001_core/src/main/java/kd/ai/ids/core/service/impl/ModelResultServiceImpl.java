package kd.ai.ids.core.service.impl;

import kd.ai.ids.core.service.IModelResultService;

/**
 * 模型结果（暂无调用方法）
 */
public class ModelResultServiceImpl implements IModelResultService {
}
