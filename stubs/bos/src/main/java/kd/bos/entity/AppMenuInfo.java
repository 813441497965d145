// Stand-in for the host platform's app menu node: id, caption, form and child nodes.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class AppMenuInfo {
    private final String id;
    private final String name;
    private final String formId;
    private final List<AppMenuInfo> children = new ArrayList<>();

    public AppMenuInfo(String id, String name, String formId) {
        this.id = id;
        this.name = name;
        this.formId = formId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFormId() {
        return formId;
    }

    public List<AppMenuInfo> getChildren() {
        return children;
    }
}
