// Stand-in for the host platform's tree menu node: id, caption, children.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeMenuNode {
    private final String id;
    private String text;
    private final List<TreeMenuNode> children = new ArrayList<>();

    public TreeMenuNode(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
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
