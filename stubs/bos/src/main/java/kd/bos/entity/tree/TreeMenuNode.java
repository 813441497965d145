// Stand-in for the host platform's tree menu node: id, caption, the form it opens, children.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeMenuNode {
    private final String id;
    private final String parentId;
    private final String formId;
    private String text;
    private final List<TreeMenuNode> children = new ArrayList<>();

    public TreeMenuNode(String parentId, String id, String text, String formId) {
        this.parentId = parentId;
        this.id = id;
        this.text = text;
        this.formId = formId;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getFormId() {
        return formId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TreeMenuNode> getChildren() {
        return children;
    }
}
