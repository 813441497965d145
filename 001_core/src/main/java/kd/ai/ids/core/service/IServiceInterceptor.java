package kd.ai.ids.core.service;

/**
 * 服务拦截器：在配置文件中登记，可替换内置服务实现
 */
public interface IServiceInterceptor {
    /**
     * 返回该接口的实现，不处理时为 null
     */
    <T> T get(Class<T> clazz);
}
