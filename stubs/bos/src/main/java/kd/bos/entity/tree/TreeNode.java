// Stand-in for the host platform's tree view node.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final String parentid;
    private final String id;
    private final String text;
    private final boolean isParent;
    private boolean isOpened;
    private String icon;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(String parentid, String id, String text, boolean isParent) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
        this.isParent = isParent;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public List<TreeNode> getChildren() {
        return children;
    }
}
