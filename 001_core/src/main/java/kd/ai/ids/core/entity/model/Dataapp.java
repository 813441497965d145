/*
 * Plain mutable bean with three string properties: app name, business name and description. It has
 * no behaviour beyond getters and setters, and every property starts as null.
 */
package kd.ai.ids.core.entity.model;

/**
 * 数据应用信息（/ids/clientproxy/dataapp/get）
 */
public class Dataapp {
    private String appName;
    private String bussinessName;
    private String descripe;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getBussinessName() {
        return bussinessName;
    }

    public void setBussinessName(String bussinessName) {
        this.bussinessName = bussinessName;
    }

    public String getDescripe() {
        return descripe;
    }

    public void setDescripe(String descripe) {
        this.descripe = descripe;
    }
}
