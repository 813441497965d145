/*
 * Mutable bean with the id, name and number of a schedule plan. The setters are declared before
 * the getters but behave the same way, and each value starts as null.
 */
package kd.ai.ids.core.entity.model;

/**
 * 调度计划信息
 */
public class SchedulePlan {
    private String id;
    private String name;
    private String number;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
