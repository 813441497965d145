/*
 * Bean with an id and a display name for one filter choice; FilterItemQuery uses it to hold the
 * chosen value type.
 */
package kd.ai.ids.core.query.data;

/**
 * 筛选项（如预测值类型）
 */
public class FilterItemDTO {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
