// Stand-in for the host platform's client proxy: what the server sends to the browser (the view records it).
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String actionName, Object param);

    void setFieldProperty(String key, String property, Object value);

    void invokeControlMethod(String key, String methodName, Object... args);
}
